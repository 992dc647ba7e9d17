/*
 * Tracks which driving keys are currently held. init registers a listener on this component that
 * sets a boolean on key press and clears it on release, and callers poll the getters. Z and C both
 * drive the one accel flag, X is brake, the arrow keys steer, and R and M set regist and m_change.
 * Flags change only after init and only while this component receives key events; clearStatus
 * resets all six.
 */
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyAction extends Component {
    private static final long serialVersionUID = 2009032913203400L;
    final int KEY_ACCEL  = KeyEvent.VK_Z;  //アクセル
    final int KEY_ACCEL2 = KeyEvent.VK_C;  //アクセル
    final int KEY_BRAKE  = KeyEvent.VK_X;  //ブレーキ
    final int KEY_LEFT   = KeyEvent.VK_LEFT;
    final int KEY_RIGHT  = KeyEvent.VK_RIGHT;
    final int KEY_REGIST = KeyEvent.VK_R;  //登録ボタン
    final int KEY_M_CHANGE = KeyEvent.VK_M;  //変更ボタン
    /**
     * Level flags: each is true while its key is down, rather than a one-shot event.
     */
    boolean left, right, accel, brake, regist, m_change;

    public KeyAction(){}

    /**
     * Calling init twice adds a second listener; both listeners write the same flags, so the
     * tracked state stays the same.
     */
    public void init() {
        addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent ke) {
                    switch(ke.getKeyCode()){
                        case KEY_LEFT:
                            left = true;
                            break;
                        case KEY_RIGHT:
                            right = true;
                            break;
                        case KEY_ACCEL:
                            accel = true;
                            break;
                        case KEY_ACCEL2:
                            accel = true;
                            break;
                        case KEY_BRAKE:
                            brake = true;
                            break;
                        case KEY_REGIST:
                            regist = true;
                            break;
                        case KEY_M_CHANGE:
                            m_change = true;
                            break;
                        default:
                    }
                }
                public void keyReleased(KeyEvent ke) {
                    switch(ke.getKeyCode()){
                        case KEY_LEFT:
                            left = false;
                            break;
                        case KEY_RIGHT:
                            right = false;
                            break;
                        case KEY_ACCEL:
                            accel = false;
                            break;
                        case KEY_ACCEL2:
                            accel = false;
                            break;
                        case KEY_BRAKE:
                            brake = false;
                            break;
                        case KEY_REGIST:
                            regist = false;
                            break;
                        case KEY_M_CHANGE:
                            m_change = false;
                            break;
                        default:
                    }
                }
            }
        );
    }

    /**
     * Reading a flag does not reset it; it keeps its value until a release event or clearStatus.
     */
    public boolean getAccelStatus () {
        return (accel);
    }
    public boolean getBrakeStatus () {
        return (brake);
    }
    public boolean getLeftStatus () {
        return (left);
    }
    public boolean getRightStatus () {
        return (right);
    }
    public boolean getRegistStatus () {
        return (regist);
    }
    public boolean getMChangeStatus () {
        return (m_change);
    }

    /**
     * Resets all six flags regardless of which keys are physically down; a held key then reads
     * false until its next keyPressed event.
     */
    public void clearStatus () {
        accel = false;
        brake = false;
        left  = false;
        right = false;
        regist = false;
        m_change = false;
    }

}
