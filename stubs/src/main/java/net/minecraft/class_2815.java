/* Stand-in for the packet that closes a container. */
package net.minecraft;

public class class_2815 implements class_2596 {
    private final int containerId;

    public class_2815(int containerId) { this.containerId = containerId; }

    @Override public String toString() { return "close-container " + containerId; }
}
