// Stand-in for the Gprinter SDK com.gprinter.utils.Command: printer command sets.
package com.gprinter.utils;

public enum Command {
    TSC
}
