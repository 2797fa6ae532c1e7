/*
 * Rejects any inserted text that holds a non-digit; deletions pass, since allMatch on empty text
 * is true.
 */
package unnamed;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/** Lets only digits into a skip or limit field. */
class NumericVerifyListener implements VerifyListener {

	@Override
	public void verifyText(VerifyEvent e) {
		e.doit = e.text.chars().allMatch(Character::isDigit);
	}
}
