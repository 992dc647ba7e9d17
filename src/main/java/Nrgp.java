/*
 * Runs a top-down racing game in an applet. init loads two car sprites and the chosen course into
 * Formula and Circuit objects and builds the buttons and course menu; start then runs MyTimerTask
 * every 50 ms after a 1 s delay. Each tick reads KeyAction state, moves the current car,
 * classifies its new position with circuit.getDataNo, advances the checkpoint, lap and time state,
 * and draws course, car and side panel into an offscreen image that paint copies. Login progress
 * is shared through Common's static fields: Regist sets loginStatus, and the task polls it to swap
 * buttons and draw the history.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Timer;
import java.util.TimerTask;

public class Nrgp extends Applet {

	/**
	 * シリアルID
	 */
	private static final long serialVersionUID = 2009032913203400L;

	/**
	 * タイマー
	 */
	private Timer timer;
	/**
	 * タイマタスク
	 */
	private TimerTask task;

	/**
	 * アプレットのサイズ設定
	 */
	private Dimension d;

	/**
	 * オフスクリーンイメージ
	 */
	private Image imgOffscreen;
	/**
	 * オフスクリーン用グラフィック
	 */
	private Graphics gOffscreen;

	/**
	 * アプリケーションの幅
	 */
	private final int appWidth = 728;
	/**
	 * アプリケーションの高さ
	 */
	private final int appHeight = 480;

	/**
	 * コースID 2桁文字列
	 */
	private String circuitNo = "01";

	/**
	 * 自動車用イメージ
	 */
	private Image carImg;
	/**
	 * オブジェクト（車）
	 */
	private Formula formula;
	/**
	 * オブジェクト（車）１
	 */
	private Formula formula1 = new Formula(1,10);
	/**
	 * オブジェクト（車）２
	 */
	private Formula formula2 = new Formula(2, 7);

	/**
	 * コース用イメージ
	 */
	private Image circuitImg;
	/**
	 * オブジェクト（コース）
	 */
	private Circuit circuit = new Circuit();

	/**
	 * オブジェクト（キー）
	 */
	private KeyAction key = new KeyAction();

	/**
	 * オブジェクト（登録）
	 */
	private Regist regist = new Regist(this);
	
	/**
	 * オブジェクト（ログイン）
	 */
	private Login login = new Login(this);
	
	/**
	 * オブジェクト（コースごとのスタート位置）
	 */
	private StartPosition startPosition;

	/**
	 * ボタン（新規登録ボタン）
	 */
	private Button btnRegist;
	/**
	 * ボタン（ログインボタン）
	 */
	private Button btnLogin;
	/**
	 * ボタン（タイムレポートボタン）
	 */
	private Button btnTime;
	
	/**
	 * テキストフィールド
	 */
	private TextField myTextField;

	/**
	 * チョイス（コース選択リスト）
	 */
	private Choice choice;

	/**
	 * チェックポイント
	 */
	private int checkPoint=2;
	/**
	 * タイム（ミリ秒値）
	 */
	private int time=99950;
	/**
	 * ベストラップ情報
	 */
	private int bestLap=90000;
	/**
	 * 周回
	 */
	private int lap=2;
	/**
	 * ベストラップ情報文字列
	 */
	private String bestLapStr = "90.000";
	
	public void init(){
		d = getSize();

		// オフスクリーンイメージの生成
	 	imgOffscreen = createImage(d.width, d.height);
	 	// All drawing goes through gOffscreen; paint only copies imgOffscreen, so the image must
	 	// exist before start schedules the task.
	 	gOffscreen = imgOffscreen.getGraphics();

	 	// 車イメージの読み込み
	 	carImg = getImage(getDocumentBase(),"./gif/formula.gif");
	 	add(formula1);
	 	formula1.createImage(carImg);
	 	carImg = getImage(getDocumentBase(),"./gif/rookie.gif");
	 	add(formula2);
	 	formula2.createImage(carImg);
	 	carImg = null;
	 	formula1.initLoadImage(gOffscreen);
	 	formula2.initLoadImage(gOffscreen);

		// コースの読み込みと初期化
	 	startPosition = new StartPosition(Integer.parseInt(circuitNo));
	 	circuitImg = getImage(getDocumentBase(),"./gif/" + circuitNo + "circuit.gif");
	 	add(circuit);
	 	circuit.createData(circuitImg);

	 	// キー入力の受付け
	 	add(key);
	 	key.init();

	 	// アプレット上の部品を手動配置するための設定
		setLayout(null);
		// 新規登録ボタンの生成
		btnRegist = new Button("新規登録");
		btnRegist.setBounds(644,400,80,20);
		add(btnRegist);
		// ログインボタンの生成
		btnLogin = new Button("ログイン");
		btnLogin.setBounds(644,430,80,20);
		add(btnLogin);
		// タイムレポートボタンの生成
		btnTime = new Button("タイム登録");
		btnTime.setBounds(644,400,80,20);
		add(btnTime);
		// btnTime shares btnRegist's bounds; the timer task hides btnRegist and shows btnTime once
		// login completes, so only one of them is visible at a time.
		btnTime.setVisible(false);		// 動作開始時は、非表示とする
		
		// コース選択メニューの生成
		choice = new Choice();
		choice.addItem(" 1");
		choice.addItem(" 2");
		choice.addItem(" 3");
		choice.addItem(" 4");
		choice.addItem(" 5");
		choice.addItem(" 6");
		choice.addItem(" 7");
		choice.addItem(" 8");
		choice.addItem(" 9");
		choice.addItem("10");
		choice.addItem("11");
		choice.addItem("12");
		choice.setBounds(688,154,40,20);
		add(choice);

		// リスナーの設定
		choice.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// コース選択時のイベントリスナ
		        System.out.println(choice.getSelectedItem());
		        // Index 0 gives "01" and index 11 gives "12", which is both the StartPosition
		        // number and the prefix of the course image name, for example
		        // "./gif/07circuit.gif".
		        circuitNo = String.format("%02d", choice.getSelectedIndex() + 1);
				startPosition = new StartPosition(Integer.parseInt(circuitNo));
			 	circuitImg = getImage(getDocumentBase(),"./gif/" + circuitNo + "circuit.gif");
			 	circuit.createData(circuitImg);
			 	formula.setXY(startPosition.getX(), startPosition.getY());
				// Restores the same state as a fresh start: checkPoint 2 and lap 2 mean the next
				// goal crossing starts timing, and time 99950 keeps the clock stopped until then.
				checkPoint=2;
				time=99950;
				lap=2;
				formula.initRotate();
				bestLap=90000;
				// With bestLap 90000 this formats as "90.000": seconds from integer division and
				// milliseconds from the remainder.
				bestLapStr = String.format("%02d.%03d", bestLap/1000 , bestLap%1000);

				key.requestFocus();	// キー入力サポートクラスにフォーカスを戻す
			}
	 	});

		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				// アプリのどこかクリックした時のリスナ
				key.requestFocus();	// キー入力サポートクラスにフォーカスを戻す
			}
		});
		btnRegist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    // Either form being open blocks the other, so only one set of form controls is
			    // ever added to the applet.
			    if (!regist.visible && !login.visible) {
				// 新規登録クリック時のイベントリスナ
					// すべてのコントロールを非表示に
					btnRegist.setVisible(false);
					btnLogin.setVisible(false);
					choice.setVisible(false);
					// 新規登録画面を表示
					regist.showScreen();
			    }
			}
		});
		btnLogin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    if (!regist.visible && !login.visible) {
				// ログインクリック時のイベントリスナ
					// すべてのコントロールを非表示に
					btnRegist.setVisible(false);
					btnLogin.setVisible(false);
					choice.setVisible(false);
					// ログイン画面を表示
					login.showScreen();
			    }
			}
		});
		btnTime.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    // タイム登録クリック時のイベントリスナ
				Common.time   = bestLap;
				Common.course = choice.getSelectedIndex()+1;
				btnTime.setEnabled(false);
				TimeRegist.send();
				btnTime.setEnabled(true);
				key.requestFocus();	// キー入力サポートクラスにフォーカスを戻す
			}
		});

	}

	/**
	 * アプレットスレッドの開始
	 */
	public void start(){
		// A cancelled Timer cannot be rescheduled, and stop discards it, so each start builds a
		// new Timer and task. The task's constructor also resets the car to formula1.
		timer = new Timer();
		task = new MyTimerTask();
	 	// スケジュールの設定
		timer.scheduleAtFixedRate(task,1000,50);
	}

	/**
	 * アプレットスレッドの停止
	 */
	public void stop(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Skips the default background clear and paints straight away. The offscreen image covers the
	 * whole applet, so clearing first would only add flicker.
	 */
	public void update(Graphics g) {
		// ダブルバッファリング処理

		// アプレットの描画処理を呼び出す
		paint(g);
	}

	/**
	 * アプレット本体の描画処理
	 */
	public void paint(Graphics g){
		// オフスクリーンイメージの描画
		g.drawImage(imgOffscreen,0,0,this);
	}

	/**
	 * タイマータスククラス
	 * コース内/コース外判定、ラップタイムの計測、ログイン後のタイムレポートなど
	 * 主な処理を行う。
	 */
	class MyTimerTask extends TimerTask{
		/** 通常フォントの大きさ*/
		final int FONT_SIZE = 14;
		/** 小さいフォントの大きさ*/
		final int FONT_SIZE_10 = 10;
		/** 小さいフォントの大きさ*/
		final int FONT_SIZE_9 = 9;
		/** ログの表示座標X位置（左端）*/
		final int FONT_X_LPOS = 642;
		/** ログの表示座標X位置（右端）*/
		final int FONT_X_RPOS = 693;
		/** ログの表示座標X位置（右端）*/
		final int FONT_X_RPOS2 = 684;

		/** コースを外れた場所（汚れ）*/
		final int OFF_ROAD   = 5;
		/** 芝生（減速）*/
		final int SIBA       = 4;
		/** レースコース範囲外*/
		final int ETC        =-1;
		/** ゴールライン*/
		final int GOAL_LINE  = 0;
		/** チェックポイント１*/
		final int CHECKPOINT1= 1;
		/** チェックポイント２*/
		final int CHECKPOINT2= 2;
		/** 衝突判定－連番制御*/
		int i=0;
		/** 衝突判定用*/
		int data=1;
		/** バックアップ用座標情報*/
		int beforeX,beforeY;

		/** ラップタイム計測用*/
		double startX=0;
		/** ラップタイム計測用*/
		double goalX;

		/** チェックポイント名*/
		String checkPointMark = "■■";

		/** 通常用フォント設定*/
		Font font  =null;
		/** 小さいフォント設定*/
		Font font10=null;

		/** タイム表示用文字列*/
		String stringTime="";
		/** ラップタイム計測用*/
		int timeM=0,timeS=0,timeMS=0;

		/**
		 * コンストラクタ
		 */
		public MyTimerTask(){
			// フォントの設定
			font   = new Font("Monospaced",Font.PLAIN,FONT_SIZE);
			font10 = new Font("Monospaced",Font.PLAIN,FONT_SIZE_10);
			gOffscreen.setFont(font);

			// 車の初期配置
			formula = formula1;
			// Places the car at the start position of the course chosen in init or in the menu.
			formula.setXY(startPosition.getX(), startPosition.getY());
			gOffscreen.setColor(Color.black);
			gOffscreen.drawString(" ver.0.1",672,480);

		}
		/**
		 * 処理
		 */
		public void run(){
			// フォントデータのクリア
			gOffscreen.setColor(Color.white);
			// Wipes the side panel (x 640 to 728, y 0 to 168) so each tick's text is drawn on
			// white.
			gOffscreen.fillRect(640,0,88,168);
			// 99950 acts as a stopped clock: it only advances while below that value, so the
			// display freezes at "99.950".
			if ( time < 99950 ) {
				time+=50;
			}

			// Polls the login state every tick. LOGGEDIN is handled once and then moved to
			// LOGINEND, so the button swap and history drawing are not repeated.
			if ( Common.loginStatus != Common.LOGINEND ) {
				if ( Common.loginStatus == Common.LOGGEDIN ) {
					System.out.println("!!!");
					// ログインしたことを更新
					btnRegist.setVisible(false);
					btnLogin.setVisible(false);
					btnTime.setVisible(true);
					choice.setVisible(true);
					Common.loginStatus = Common.LOGINEND;
					// The driver name comes from the first row of the user table that Regist's
					// reply filled in.
					Common.driverName = Common.tblUser.list.get(0).get("NAME");
					if ( Common.tblRireki != null ) {
						// フォントデータのクリア
						gOffscreen.setColor(Color.white);
						gOffscreen.fillRect(640,186,88,168);
						gOffscreen.setColor(Color.gray);
						gOffscreen.setFont(font10);
						int     userCourse;
						int     userTime;
						String  userDate;
						String  userName;
						String  stringData;
						// Each history entry takes four 10 px rows from y=200: date, course and
						// time, name, and a blank gap. Entry 1 uses y 240, 250 and 260.
						for (int i=0; i<Common.tblRireki.list.size(); i++) {
							userCourse = Integer.valueOf(Common.tblRireki.list.get(i).get("COURSE"));
							userTime   = Integer.valueOf(Common.tblRireki.list.get(i).get("TIME"));
							userDate   = Common.tblRireki.list.get(i).get("DATE");
							gOffscreen.drawString(userDate, 644, 200+(i*4*10));
							stringData = String.format("%02d", userCourse) + "  "
							           + String.format("%02d.%03d", userTime/1000, userTime%1000);
							gOffscreen.drawString(stringData, 644, 200+((i*4+1)*10));
							userName   = Common.tblRireki.list.get(i).get("NAME");
							gOffscreen.drawString(userName, 644, 200+((i*4+2)*10));
						}
						gOffscreen.setFont(font);
					}
					key.requestFocus();	// キー入力サポートクラスにフォーカスを戻す
				} else
				if ( Common.loginStatus == Common.NO_LOGIN ) {
					// 未ログイン状態で新規登録かログインのフォームが表示中でなければ
					// ボタンを再表示する
					if ( !regist.visible && !login.visible ) {
						// Controls are re-shown only when hidden, so visibility is not reset on
						// every tick.
						if ( !btnRegist.isVisible() ) {
							btnRegist.setVisible(true);
							btnLogin.setVisible(true);
							choice.setVisible(true);
						}
					} else {
						// それぞれのフォームが配置されているエリアをクリア(640 x 480)
						key.clearStatus();
						// フォントデータのクリア
						gOffscreen.setColor(Color.white);
						gOffscreen.fillRect(0,0,640,480);
						repaint();
						return;
					}
				}
			}

			// キー操作の検出（アクセル）:加速度増加
			if(key.getAccelStatus()){
				formula.acceleration();
			}
			// キー操作の検出（ブレーキ）:加速度減少
			if(key.getBrakeStatus()){
				formula.braking();
			}

			// キー操作の検出（右キー）：体の向き切替え　右ステアリング
			if (key.getRightStatus()){
				// data here still holds the previous tick's classification after the move, so
				// drift applies if the car ended the last tick on OFF_ROAD.
				formula.rotatePlus();
				// 砂場横滑り判定
				if (data==OFF_ROAD) {
					formula.driftPlus();
				}
			} else
			// キー操作の検出（左キー）：体の向き切替え　左ステアリング
			if (key.getLeftStatus()){
				formula.rotateMinus();
				// 砂場横滑り判定
				if (data==OFF_ROAD) {
					formula.driftMinus();
				}
			}

			// 現在位置のコース情報判定
			data = circuit.getDataNo(formula.getX(), formula.getY());
			// Grass is checked before the move, so the slowdown affects this tick's movement.
			if (data==SIBA) {
				formula.inGrass();
			}

		    // Saved so that a move into area -1 can be undone by returning the car to its last
		    // valid spot.
		    beforeX = formula.getX();
			beforeY = formula.getY();
			// 自動車を移動させる
			formula.run();
			// 移動後の位置のコース情報判定
			data = circuit.getDataNo(formula.getX(), formula.getY());
			// １．レース場外（-1：コリジョン外）
			if ( data==ETC ) {
				formula.stop();
				formula.setXY(beforeX,beforeY);

			// ２．ゴール判定
			} else if ( (data==GOAL_LINE)&&(checkPoint==CHECKPOINT2) ) {
				checkPoint = GOAL_LINE;
				checkPointMark = "□□";
				
				lap++;
				// lap cycles 0, 1, 2, 3, then back to 0, so a time is recorded every third goal
				// crossing. The first crossing after a reset moves lap from 2 to 0 and starts
				// timing from 0.
				if ( lap == 3 ) {
					lap = 0;

					// 画面中のコースタイム表示
					goalX = formula.getdX();
					// Adds (startX - goalX) / maxSpeed ticks' worth of 50 ms as an offset between
					// crossing positions. For example, startX 3, goalX 5 and maxSpeed 10 give
					// (-2/10)*50 = -10 ms.
					time+=(int)(((startX-goalX)/formula.getMaxSpeed())*50);
					if ( bestLap > time ) {
						bestLap = time;
						bestLapStr = String.format("%02d.%03d", bestLap/1000 , bestLap%1000);
					}
					startX = formula.getdX();
					time=0;
				}

			// ３．チェックポイント１到達 
			} else if ( (data==CHECKPOINT1)&&(checkPoint==GOAL_LINE) ) {
				checkPoint = CHECKPOINT1;
				checkPointMark = "■□";

			// ４．チェックポイント２到達  
			} else if ( (data==CHECKPOINT2)&&(checkPoint==CHECKPOINT1) ) {
				checkPoint = CHECKPOINT2;
				checkPointMark = "■■";
			}

			// コース情報の再描画
			circuit.drawImage(gOffscreen);
			// 自動車情報の再描画
			formula.drawImage(gOffscreen);

			// 自動車切替フラグの判定
			if (key.getMChangeStatus()) {
				key.clearStatus();
				// Toggles between machine 1 and machine 2. Any other number keeps the current car
				// but still resets its position and race state.
				switch ( formula.getMachineNo() ) {
				case 1:{
					formula = formula2;
					break;
				}
				case 2:{
					formula = formula1;
					break;
				}
				default:
					break;
				}

				formula.setXY(startPosition.getX(), startPosition.getY());

				checkPoint=CHECKPOINT2;
				time=99950;
				lap=2;
				formula.initRotate();
				formula.setSpeedMax();
			}

			// フォントデータの再描画
			timeS = time / 1000;
			timeMS  = time % 1000;
			stringTime = String.format("%02d.%03d", timeS, timeMS);
			gOffscreen.setColor(Color.black);
			gOffscreen.drawString("CHECKPOINT", FONT_X_LPOS,  14);
			gOffscreen.drawString(" "+checkPointMark , FONT_X_RPOS, 28);
			gOffscreen.drawString("LAP",        FONT_X_LPOS,  42);
			gOffscreen.drawString(lap+" / 3",           FONT_X_RPOS, 56);
			gOffscreen.drawString("TIME",       FONT_X_LPOS,  70);
			gOffscreen.drawString(stringTime,           FONT_X_RPOS2,84);
			
			// fastest lap time
			gOffscreen.drawString("FASTEST",       FONT_X_LPOS,  98);
			gOffscreen.drawString(bestLapStr,           FONT_X_RPOS2,112);

			// The DRIVER lines appear only once a name has been set at login, drawn in the small
			// font before switching back.
			if ( Common.driverName.length() != 0 ) {
				gOffscreen.drawString("DRIVER",       FONT_X_LPOS,  126);
				gOffscreen.setFont(font10);
				gOffscreen.drawString(Common.driverName,           FONT_X_LPOS,  140);
				gOffscreen.setFont(font);
			}
			gOffscreen.drawString("COURSE",       FONT_X_LPOS,  154);


			// アプレットの再描画
			repaint();
		}
	} // end of class "MyTimerTask"
} // end of class "Nrgp" extends Applet
