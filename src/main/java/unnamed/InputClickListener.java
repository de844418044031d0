/*
 * Click handler for an input view's two icons. The clear icon empties the text field, and the
 * password icon flips password visibility only when the field's type is PASW. Both do nothing when
 * the view has no edit text, and other ids are ignored.
 */
package unnamed;

import android.view.View;

import com.aldeza.fldpublic.R;
import com.aldeza.fldpublic.myview.lgInputView;

public class InputClickListener implements View.OnClickListener
{
    final lgInputView view;

    public InputClickListener( lgInputView _view)
    {
        view = _view;
    }

    @Override
    public void onClick( View v)
    {
        switch( v.getId())
        {
            case R.id.lgInputViewCroImg:
                if( lgInputView.getEditText(view) == null)
                {
                    return;
                }

                lgInputView.getEditText(view).setText("");
                break;

            case R.id.lgInputViewPwdImg:

                if( lgInputView.getEditText(view) == null)
                {
                    return;
                }

                if( lgInputView.getInputType( view) == InputType.PASW)
                {
                    // Passes the inverse of the view's current pwdVisible flag to applyPwdState.
                    lgInputView.applyPwdState( view, !view.pwdVisible );
                }
                break;
        }
    }
}
