/*
 * Checks the EEprom configuration for consistency; if any rule fails, it shows an alert with the
 * reason and returns false. exec first applies board-specific floor and signal-map limits. When
 * Shabbat is on, it then requires the highest and lowest floors with a nonzero stop value to have
 * value 3. Finally it rejects auto return combined with man on board. Each step runs only if the
 * earlier ones passed, so msg names the first failure.
 */
package com.ixnetro;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;

class VerifyConf {
    private static final String TAG = "VerifyConf";
    /**
     * Reason for the failing check, set by exec and the check methods and shown only when exec
     * fails.
     */
    private String msg;
    private final EEprom ee = EEprom.getInstance();
    private final Context cntxt;

    public VerifyConf(Context cntxt_) {
        cntxt = cntxt_;
    }

    boolean exec() {
        boolean cfg_ok = true;

        // 8/10/16 pins verification
        // Shabbat
        // Man on board + auto return
        switch (ee.boardType()) {
            // boardType 0, 1 and 2 select the 8-, 10- and 16-pin rules; any other value fails with
            // its number in the message.
            case 0: // 8 pins
                cfg_ok = check_8_pins();
                break;
            case 1: // 10 pins
                cfg_ok = check_10_pins();
                break;
            case 2: // 16 pins
                cfg_ok = check_16_pins();
                break;
            default:
                msg = String.format("Unknown board typea <%s>", ee.boardType());
                cfg_ok = false;
                break;
        }

        if (ee.shabbatEnabled() == 1) {
            if (cfg_ok) {
                int x;
                // Walks down from topFloor to the highest floor whose stop value is nonzero, and
                // that value must be 3. E.g. with topFloor 5 and values 3,0,1,0,0,0, floor 2 holds
                // 1, so the check fails. If every value is 0, x ends at -1.
                for (x = ee.topFloor();x >= 0;x--) {
                    if (ee.stopAtShabbat(x) != 0) {
                        if (ee.stopAtShabbat(x) != 3) {
                            msg = "Last stop must be up/down enabled";
                            cfg_ok = false;
                        }
                        break;
                    }
                }
                if (x < 0) {
                  msg = "At least one floor must be up/down enabled";
                  cfg_ok = false;
                }
            }
            if (cfg_ok) {
                int x;
                // Same rule from the bottom up: the lowest floor with a nonzero stop value must
                // hold 3.
                for (x = 0;x <= ee.topFloor();x++) {
                    if (ee.stopAtShabbat(x) != 0) {
                        if (ee.stopAtShabbat(x) != 3) {
                            msg = "First stop must be up/down enabled";
                            cfg_ok = false;
                        }
                        break;
                    }
                }

                if (x > ee.topFloor()) {
                  msg = "At least one floor must be up/down enabled";
                  cfg_ok = false;
                }
            }
        }
        if (cfg_ok) {
            boolean autoReturn = ee.hasAutoReturn() == 1;
            boolean manOnBoard = ee.manOnBoard() == 1;
            // Non-short-circuit & on booleans; the result matches && here since both sides are
            // plain locals.
            if (autoReturn & manOnBoard) {
              msg = "man on board option inconsitent with auto return";
              cfg_ok = false;
            }
        }

        if (!cfg_ok) {
            // cntxt must be able to host a dialog, e.g. an activity.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
            alertDialogBuilder.setMessage(msg).setTitle(cntxt.getString(R.string.inconsistent_config));
            // The button only closes the dialog; exec returns before the user responds.
            alertDialogBuilder.setNegativeButton(R.string.ok, (dialogInterface, i) -> {});
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        return cfg_ok;
    }

    private boolean check_8_pins() {
        boolean ok = true;
        // On 8-pin boards fire protection requires sigMap 2, and this is checked before the
        // single-channel early exit.
        if (ee.fireProtection() == 1) {
            if (ee.sigMap() != 2) {
                msg = cntxt.getString(R.string.pin_8_map_2_missing);
                return false;
            }
        }
        // OPT0 with channels == 1 skips the remaining checks
        if (ee.optSCI0() == 1 && ee.channels() == 1)
            return true;

        // Shabbat allows top floor 4 at most
        if (ee.shabbatEnabled() == 1) {
            if (ee.topFloor() > 4) {
                msg = cntxt.getString(R.string.pin_8_shabbat_err_max_floor);
                return false;
            }
        }
        // Floor + dir reserves two bits in map
        if (ee.booking() == 1) {
            if (ee.sigMap() == 2)  {
                msg = cntxt.getString(R.string.common_err_map_2_booking);
                return false;
            }
            // max 2 + dwn & up control
            if (ee.topFloor() > 2) {
                msg = cntxt.getString(R.string.pin_8_booking_err_max_floor);
                return false;
            }
        } else {
            if (ee.sigMap() == 2) {
                // sig_map = 2 reservs three bits so max floor is 5
                // floor start from f0
                if (ee.topFloor() > 5) {
                    msg = cntxt.getString(R.string.common_err_map_2_floor);
                    return false;
                }
            } else if (ee.topFloor() > 7) {
                msg = cntxt.getString(R.string.pin_8_max_floor_err);
                ok = false;
            }
        }
        return ok;
    }

    private boolean check_10_pins() {
      // Map 2 is refused on 10-pin boards before the single-channel early exit.
      if (ee.sigMap() == 2)  {
        msg = cntxt.getString(R.string.pin_10_map_2_forbidden);
        return false;
      }

      // OPT0 with channels == 1 skips the remaining checks
      if (ee.optSCI0() == 1 && ee.channels() == 1)
        return true;

      // Booking allows topFloor up to 3; otherwise the limit is 9.
      if (ee.booking() == 1) {
        if (ee.topFloor() > 3) {
          msg = cntxt.getString(R.string.pin_10_booking_err_max_floor);
          return false;
        }
      } else {
        if (ee.sigMap() == 2) {
          // sig_map = 2 reservs three bits so max floor is 5
          // floor start from f0
          if (ee.topFloor() > 5) {
              msg = cntxt.getString(R.string.common_err_map_2_floor);
              return false;
          }
        } else if (ee.topFloor() > 9) {
            msg = cntxt.getString(R.string.pin_10_max_floor_err);
            return false;
        }
      }
      return true;
    }

    private boolean check_16_pins() {
      if (ee.sigMap() == 2) {
        msg = cntxt.getString(R.string.pin_16_map_2_forbidden);
        return false;
      }

      // OPT0 with channels == 1 skips the remaining checks
      if (ee.optSCI0() == 1 && ee.channels() == 1)
        return true;

      // Booking allows topFloor up to 5; otherwise the limit is 15.
      if (ee.booking() == 1) {
        if (ee.topFloor() > 5) {
          msg = cntxt.getString(R.string.pin_16_booking_err_max_floor);
          return false;
        }
      } else if (ee.sigMap() == 2) {
        // sig_map = 2 reservs three bits so max floor is 5
        if (ee.topFloor() > 5) {
          msg = cntxt.getString(R.string.common_err_map_2_floor);
          return false;
        }
      } else {
        if (ee.topFloor() > 15) {
          msg = cntxt.getString(R.string.pin_16_max_floor_err);
          return false;
        }
      }
      return true;
    }



    private void logMsg(String msg){
        // Uses the static MainActivity.DEBUG_OPT, not an activity's own flag.
        if (MainActivity.DEBUG_OPT) Log.e(TAG, msg);
    }
}
