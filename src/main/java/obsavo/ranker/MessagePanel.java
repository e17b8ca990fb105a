package obsavo.ranker;

import java.awt.BorderLayout;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

/**
 * The message area at the bottom of the main window. It keeps the last maxLines finished lines
 * and the line being written; older lines are dropped.
 */
public class MessagePanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    private final int _maxLines;
    private final JTextArea _area = new JTextArea(5, 0);
    private final PrintStream _out;

    public MessagePanel(int maxLines)
    {
        super(new BorderLayout());
        _maxLines = maxLines;
        _area.setEditable(false);
        add(new JScrollPane(_area), BorderLayout.CENTER);
        // Every write reaches the text area at once, so a partial line shows before its newline.
        _out = new PrintStream(new OutputStream() {
            @Override
            public void write(int b)
            {
                write(new byte[] {(byte)b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len)
            {
                append(new String(b, off, len, StandardCharsets.UTF_8));
            }
        }, true, StandardCharsets.UTF_8);
    }

    public PrintStream getPrintStream()
    {
        return _out;
    }

    private void append(String text)
    {
        _area.append(text);
        // The last line of the area is the one being written, so it is not counted.
        final int excess = _area.getLineCount() - 1 - _maxLines;
        if (excess > 0) {
            try {
                _area.replaceRange(null, 0, _area.getLineEndOffset(excess - 1));
            } catch (BadLocationException e) {
                throw new IllegalStateException(e);
            }
        }
        _area.setCaretPosition(_area.getDocument().getLength());
    }
}
