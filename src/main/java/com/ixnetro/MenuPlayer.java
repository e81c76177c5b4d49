/*
 * Opens the screen that belongs to a menu item id, for any activity that forwards its menu
 * selections here. itemSelected refuses the caller's own screen and unknown ids by returning
 * false. Otherwise it starts the target with startActivityForResult and a request code from
 * ActivityId, then picks a slide animation from the direction and returns true.
 */
package com.ixnetro;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

class MenuPlayer {
    private final AppCompatActivity parent;
    /**
     * Menu id of the screen that owns this player, so selecting it again does nothing;
     * MainActivity passes -1.
     */
    private final int idCaller;

    public MenuPlayer(AppCompatActivity _parent, int _idCaller) {
        parent = _parent;
        idCaller = _idCaller;
    }

    public boolean itemSelected(int idMenuItem, int dir) {
        // Keeps a screen from reopening itself.
        if (idCaller == idMenuItem) {
            return false;
        }
        Intent intent;
        switch (idMenuItem) {
            case R.id.activity_runs:
                intent = new Intent(parent, ActivityRuns.class);
                parent.startActivityForResult(intent, ActivityId.RUNS_ACTIVITY);
                break;
            case R.id.activity_admin:
                intent = new Intent(parent, ActivityAdmin.class);
                parent.startActivityForResult(intent, ActivityId.ADMIN_ACTIVITY);
                break;
            case R.id.activity_config:
                intent = new Intent(parent, ActivityConfig.class);
                parent.startActivityForResult(intent, ActivityId.CONFIG_ACTIVITY);
                break;
            case R.id.activity_errs:
                intent = new Intent(parent, ActivityErrs.class);
                parent.startActivityForResult(intent, ActivityId.ERRS_ACTIVITY);
                break;
            case R.id.activity_eeprom:
                intent = new Intent(parent, ActivityEEprom.class);
                // The EEPROM screen uses the literal request code 0x100 instead of an ActivityId
                // constant.
                parent.startActivityForResult(intent, 0x100);
                break;
            case R.id.activity_last_errs:
                intent = new Intent(parent, ActivityLastErrs.class);
                parent.startActivityForResult(intent, ActivityId.LASTERRS_ACTIVITY);
                break;
            case R.id.activity_logger:
                intent = new Intent(parent, ActivityLogger.class);
                parent.startActivityForResult(intent, ActivityId.LOGGER_ACTIVITY);
                break;
            case R.id.activity_status:
                intent = new Intent(parent, ActivityStatus.class);
                parent.startActivityForResult(intent, ActivityId.STATUS_ACTIVITY);
                break;
            case R.id.activity_phone:
                intent = new Intent(parent, ActivityPhone.class);
                parent.startActivityForResult(intent, ActivityId.PHONE_ACTIVITY);
                break;
            case R.id.activity_time:
                intent = new Intent(parent, ActivityAllTimes.class);
                parent.startActivityForResult(intent, ActivityId.TIME_ACTIVITY);
                break;
            case R.id.activity_doors:
                intent = new Intent(parent, ActivityPorte.class);
                parent.startActivityForResult(intent, ActivityId.PORTE_ACTIVITY);
                break;
            case R.id.activity_shabbat:
                intent = new Intent(parent, ActivityShabbat.class);
                parent.startActivityForResult(intent, ActivityId.SHABBAT_ACTIVITY);
                break;
            default:
                return false;
        }
        // overridePendingTransition has to follow startActivity to affect that transition, so it
        // runs after the switch. DIR_RIGHT uses enter/exit, DIR_LEFT the left_to_right pair, and
        // any other direction keeps the default.
        if (dir == MainActivity.DIR_RIGHT) {
            parent.overridePendingTransition(R.anim.enter, R.anim.exit);
        } else if (dir == MainActivity.DIR_LEFT) {
            parent.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }
        return true;
    }
}
