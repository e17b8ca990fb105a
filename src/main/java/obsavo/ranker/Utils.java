package obsavo.ranker;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** Utility functions. */
public class Utils {
	
	/** Finds the maximal text length among the given headers. */
	public static int findDisplayLength(Header[] headers){
		// Returns 0 for an empty array.
		int maxLength=0;
		for(int i=0;i<headers.length;i++){
			int length=headers[i].getText().length();
			if(length>maxLength)
				maxLength=length;
		}
		return maxLength;
	}
	
	/** Display a message in a dialog. */
	public static JDialog showMessageDialog(Component parent, String message){
		return showMessageDialog(parent,message,"Message",JOptionPane.INFORMATION_MESSAGE);
	}

	/** Display an error message in a dialog. */
	public static JDialog showErrorDialog(Component parent, String message){
		return showMessageDialog(parent,message,"Error",JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * One shared pane: each call overwrites its message and type before building a dialog.
	 */
	private static NarrowOptionPane _narrowOptionPane=new NarrowOptionPane(40);

	private static class NarrowOptionPane extends JOptionPane{
		private static final long serialVersionUID = 1L;
		int _maxCharactersPerLineCount;
		public NarrowOptionPane(int maxCharactersPerLineCount){
			_maxCharactersPerLineCount=maxCharactersPerLineCount;
		}
		/**
		 * JOptionPane's UI wraps message strings at this count, so long messages break into lines
		 * of at most 40 characters.
		 */
		public int getMaxCharactersPerLineCount(){
			return _maxCharactersPerLineCount;
		}
	};

	/** Display a message in a dialog. */
	public static JDialog showMessageDialog(Component parent, String message, String title, int messageType){
		_narrowOptionPane.setMessage(message);
		_narrowOptionPane.setMessageType(messageType);
		JDialog dialog=_narrowOptionPane.createDialog(parent,title);
    // createDialog returns a modal dialog, so this blocks until the user closes it; the returned
    // dialog is already hidden.
    dialog.setVisible(true);
		return dialog;
	}

	
}
