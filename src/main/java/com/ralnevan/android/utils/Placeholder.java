/*
 * Empty final class that declares no members and has no behavior.
 */
package com.ralnevan.android.utils;

public final class Placeholder
{
}
