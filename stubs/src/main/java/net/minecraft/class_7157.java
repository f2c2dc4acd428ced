/* Stand-in for the registry access handed to command registration (unused by the mod). */
package net.minecraft;

public interface class_7157 {
}
