/*
 * Abstract source of a SignView.DayType for each position; subclasses supply the mapping.
 */
package app.adapter;

import cn.obleno.android.view.SignView;

public abstract class DayTypeProvider {
    public abstract SignView.DayType getDayType(int position);
}
