/* Stand-in for the entry of the server the client is connected to. */
package net.minecraft;

public class class_642 {
    public String field_3752;
    public String field_3761;

    public class_642(String name, String address) { this.field_3752 = name; this.field_3761 = address; }
}
