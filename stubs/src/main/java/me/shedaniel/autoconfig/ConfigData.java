/* Stand-in for the config library's marker of a config class. */
package me.shedaniel.autoconfig;

public interface ConfigData {
}
