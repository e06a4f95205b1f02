/*
 * Stores flight records in a LiteOrm cascade database file named "fly_record.dp" and reads them
 * back, either every FlyInfoBean row or only the FlyDetailInfoBean rows whose detail_id column
 * matches a given id.
 */
package com.sj.baselibrary.dao;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;

import java.util.List;

public class FlightDao {

    /**
     * Static, so the first FlightDao constructed opens the database and every later instance
     * reuses it, whatever context it is given.
     */
    private static LiteOrm liteOrm;

    public FlightDao(Context context) {
        if (liteOrm == null) {
            liteOrm = LiteOrm.newCascadeInstance(context, "fly_record.dp");
        }
    }

    public void insert(Object model) {
        liteOrm.insert(model);
    }

    public List<FlyInfoBean> getAllInfo(){
        return liteOrm.query(FlyInfoBean.class);
    }

    public List<FlyDetailInfoBean> getDetailInfo(String detailId){
        return liteOrm.query(new QueryBuilder<>(FlyDetailInfoBean.class).whereEquals("detail_id",detailId));
    }

}
