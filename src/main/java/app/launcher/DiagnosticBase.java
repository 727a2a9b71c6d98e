/*
 * Empty abstract base with no members; AppSystemFlags extends it.
 */
package app.launcher;

public abstract class DiagnosticBase
{
}
