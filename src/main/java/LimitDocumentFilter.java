import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Caps a document at MaxChars characters. An insert or replace that would pass the cap is refused
 * whole.
 */
public class LimitDocumentFilter extends DocumentFilter {

	int MaxChars;
	
	public LimitDocumentFilter(int Max){
		MaxChars = Max;
	}
	
	@Override
	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
		replace(fb, offset, 0, text, attr);
	}
	
	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		int NewLength = fb.getDocument().getLength() - length + (text == null ? 0 : text.length());
		if(NewLength <= MaxChars)
		{
			super.replace(fb, offset, length, text, attrs);
		}
	}
}
