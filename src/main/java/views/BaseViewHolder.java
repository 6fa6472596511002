/*
 * Every holder gets the same two-step setup: newHolder makes an instance through its declared
 * no-argument constructor, then attach stores the root before calling bindViews. That order lets
 * bindViews look up fields under the same view that getRootView later returns. create differs from
 * bind only in inflating the layout first; the parent supplies layout parameters while
 * attachToRoot stays false.
 */
package views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row's or a screen's views. A subclass has a no-argument constructor, names its layout
 * (getLayoutId) and looks up its view fields under the root (bindViews); create inflates and
 * binds, bind binds a view that is already there.
 */
public abstract class BaseViewHolder {
    View root;

    protected abstract int getLayoutId();

    protected abstract void bindViews(View root);

    /**
     * Inflates holderClass's layout for parent (not attached) and binds it.
     */
    public static <H extends BaseViewHolder> H create(Class<H> holderClass, LayoutInflater inflater, ViewGroup parent) {
        H holder = newHolder(holderClass);
        return attach(holder, inflater.inflate(holder.getLayoutId(), parent, false));
    }

    public static <H extends BaseViewHolder> H bind(Class<H> holderClass, View root) {
        return attach(newHolder(holderClass), root);
    }

    static <H extends BaseViewHolder> H attach(H holder, View root) {
        holder.root = root;
        holder.bindViews(root);
        return holder;
    }

    static <H extends BaseViewHolder> H newHolder(Class<H> holderClass) {
        try {
            java.lang.reflect.Constructor<H> constructor = holderClass.getDeclaredConstructor();
            // setAccessible lets private or package-private constructors work. Any checked
            // reflective failure, including a missing constructor, becomes an
            // IllegalArgumentException that names the class.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(holderClass.getName() + " needs a no-argument constructor", e);
        }
    }

    public View getRootView() {
        return root;
    }

    public View getRoot() {
        return getRootView();
    }
}
