/* Stand-in for a loaded chunk of the world (in the host stand-in every chunk counts as loaded). */
package net.minecraft;

public class class_2791 {
}
