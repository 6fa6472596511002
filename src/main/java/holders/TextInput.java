/*
 * An EditText whose listener method adds watchers instead of replacing one.
 */
package holders;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field of the cover page row; setOnTextChangedListener adds a TextWatcher.
 */
public class TextInput extends EditText {
    /**
     * The two-argument constructor lets layouts inflate this view from XML.
     */
    public TextInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call adds another watcher and earlier ones keep firing, so calling it on every bind
     * stacks them.
     */
    public void setOnTextChangedListener(TextWatcher watcher) {
        addTextChangedListener(watcher);
    }
}
