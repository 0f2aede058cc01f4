/*
 * Supplies SignView day types from a list of SignEntity objects kept in day order.
 */
package app.adapter;

import cn.obleno.android.bean.SignEntity;
import cn.obleno.android.view.SignView;

import java.util.ArrayList;
import java.util.List;

public class SignEntityDayTypes extends DayTypeProvider {

    private List signEntities;

    public SignEntityDayTypes(List signEntities) {
        if (signEntities != null) {
            this.signEntities = signEntities;
        } else {
            this.signEntities = new ArrayList<SignEntity>();
        }
    }

    @Override
    public SignView.DayType getDayType(int day) {
        // Days count from 1, so day 1 reads index 0 and day 3 reads index 2, and a day outside 1
        // to the list size fails in get.
        SignEntity signEntity = (SignEntity) signEntities.get(day - 1);
        return SignView.DayType.valueOf(signEntity.getDayType());
    }
}
