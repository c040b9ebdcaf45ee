/*
 * Empty marker interface that declares no methods.
 */
package app.epg;

public interface SceTag
{
}
