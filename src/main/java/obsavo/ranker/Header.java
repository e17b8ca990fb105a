/*
 * Requires implementers to supply a text string and a tooltip string.
 */
package obsavo.ranker;

public interface Header
{
    public String getText();
    public String getToolTipText();
}
