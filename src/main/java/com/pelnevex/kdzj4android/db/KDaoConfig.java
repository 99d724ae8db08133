/*
 * Builds the xUtils database config at schema version 2, with an upgrade hook that rebuilds the
 * KMember table. On upgrade, all members are read first. The table is then dropped and recreated
 * when the target version is 2. Finally, the first member read is saved back with its signature,
 * age and area cleared.
 */
package com.pelnevex.kdzj4android.db;

import android.content.Context;
import android.util.Log;

import com.pelnevex.kdzj4android.model.KMember;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.List;

public class KDaoConfig {

    /**
     * Compared with the stored database version to decide whether the upgrade listener below runs.
     */
    private final static int version =  2;


    public  static DbUtils.DaoConfig getDaoConfig(final Context context) {

        DbUtils.DaoConfig daoConf = new DbUtils.DaoConfig(context);
        daoConf.setDbVersion(version);
        daoConf.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {

                try {
                    // Read before the drop so the existing row can be written back into the new
                    // table.
                    List<KMember> list = db.findAll(Selector.from(KMember.class));
                    if(newVersion == 2) {
                        db.dropTable(KMember.class);
                        db.createTableIfNotExist(KMember.class);
                    }



                    // Only the first member is carried over, with its new fields reset to empty or
                    // zero.
                    if (list != null && list.size() > 0) {
                        KMember member = list.get(0);

                        member.setPersonalitySignature("");
                        member.setAge(0);
                        member.setAreaID(0);
                        db.saveOrUpdate(member);
                    }


                    Log.d("daoConfig", list.get(0).getNickName());

                } catch (Exception ex) {
                    // An exception is only printed, so the upgrade never rethrows and the version
                    // log below still runs.
                    ex.printStackTrace();
                }

                Log.d("Upgrade db", "old:" + oldVersion + ",new:" + newVersion);

            }
        });
        return daoConf;
    }


}
