package views;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseViewHolderTest {
    static class LineHolder extends BaseViewHolder {
        TextView text;

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void bindViews(View root) {
            text = root.findViewById(android.R.id.text1);
        }
    }

    @Test
    public void createInflatesTheHoldersLayoutUnattachedAndBindFindsTheSameViews() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        LineHolder holder = BaseViewHolder.create(LineHolder.class, inflater, parent);

        assertSame(holder.getRootView().findViewById(android.R.id.text1), holder.text);
        assertNull(holder.getRoot().getParent());
        assertSame(holder.text, BaseViewHolder.bind(LineHolder.class, holder.getRoot()).text);
    }
}
