/*
 * Implements the shogi rules behind a board screen: a 9x9 grid of piece ids, forty pieces with
 * their move offsets, and the logic for moves, drops, check, mate and repetition, which writes
 * highlights into the activity's board and hand adapters. DataManager holds one game state (board,
 * pieces, side to move), while Shogi keeps the scratch boards movable_ban_simple, movable_ban_all,
 * movable_ban_tmp and effect_ban that every DataManager writes into, so each result must be read
 * or copied before the next move generation replaces it. komaIdo moves a board piece and komaUchi
 * drops a hand piece; both validate the move, handle promotion or drop rules, build the move
 * string with getSashite and then call checkTsumi to set the check or mate flag. Lookahead copies
 * a state into a fresh DataManager with copyDMdata and replays moves with tsumiCheck 1, which
 * suppresses dialogs and promotion, and checkTsumi0 uses this to try every defending move.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Shogiban;

import java.util.HashMap;
import java.util.Vector;

public class Shogi {
    /**
     * The activity supplies the board and hand adapters whose ListData items get movable and
     * active flags, the message and promotion dialogs, and fields that receive a parked move or
     * the id of a captured piece.
     */
    public Activity_Shogiban ac3;
    /**
     * The live game state; setKomaMovableClass_all and tranSashite read this one even when they
     * are called on another DataManager.
     */
    public DataManager dm;
    /**
     * Recent position strings for checkSennichi, newest at index 0; the slots are null until the
     * first call fills them with empty strings.
     */
    String sennichiArry[] = new String[20];
    /**
     * Shared by every Koma: getKifuPosition overwrites its x and y and returns this same map, so
     * callers must read it before asking another piece.
     */
    public HashMap<String, Integer> tmp_map = new HashMap<>();
    public Shogi(Activity_Shogiban ac) {
        this.ac3 = ac;

        // Each piece the DataManager constructor creates keeps a null owner until setOwner or
        // copyDMdata assigns one.
        dm = new DataManager();
    }

    /**
     * A grid of ints addressed as [x][y], with 1..9 on both axes; index 0 is not touched by these
     * loops. Game boards hold piece ids, and the scratch boards hold 0/1 flags.
     */
    public class Ban {
        int ban[][] = new int[10][10];
        public void set(int koma_id, int dragged_x, int dragged_y) {
            ban[dragged_x][dragged_y] = koma_id;
        }
        public void reset() {
            for (int i=1;i<=9;i++) {
                for (int j=1;j<=9;j++) {
                    ban[i][j] = 0;
                }
            }
        }
        public void copy(Ban tmp_ban) {
            for (int i=1;i<=9;i++) {
                for (int j=1;j<=9;j++) {
                    ban[i][j] = tmp_ban.ban[i][j];
                }
            }
        }
        public int get(int dragged_x, int dragged_y ) {
            return ban[dragged_x][dragged_y];
        }
        //値が0でないマスを盤上でmovableにします。
        public void setClass(String set_class) {
            for (int i=1;i<=9;i++) {
                for (int j=1;j<=9;j++) {
                    if (ban[i][j] != 0) {
                        // Maps board coordinates to the adapter position and only raises movable;
                        // earlier marks stay until removeKomaMovableClass clears them.
                        ListData tmp_lData = ac3.adapter_ban.getItem(ListData.getListDataposition(i,j));
                        tmp_lData.movable = true;
                    }
                }
            }

        }
        //機械的にOR論理をとる
        public void setOrArray(Ban tmp_ban) {
            for (int i=1;i<=9;i++) {
                for (int j=1;j<=9;j++) {
                    // The result is a 0/1 flag per square, so piece ids in either board are lost;
                    // getKomaEffect relies on this to build a union of attacked squares.
                    if ((ban[i][j] == 0) && (tmp_ban.ban[i][j] == 0)) {
                        ban[i][j] = 0;
                    } else {
                        ban[i][j] = 1;
                    }
                }
            }
        }
    }

    /**
     * One piece, identified by id 1..40: ids 1..20 and 21..40 repeat the same kinds, with 1 and 21
     * the kings that checkOute and the mate checks look up. Moves are stored in main_user's
     * orientation, where forward means y decreasing.
     */
    public class Koma {
        public int id;
        public String shurui;
        public String owner;
        /**
         * Either "Narazu" or "Nari"; getKoma_name tests endsWith("Nari") and getMovable tests
         * equals("Narazu").
         */
        public String isNari;
        public boolean canNari;
        /**
         * True while the piece is in a hand; its x and y then still hold its last board square.
         */
        public boolean isTegoma;
        public int x,y;
        /**
         * Each element is either an int[] offset for a one-step move or a Vector of int[] offsets
         * for a sliding ray, ordered nearest first so that a blocker ends the ray.
         */
        public Vector movable1 = new Vector();//成っていないときの動き
        public Vector movable2 = new Vector();//成ったときの動き
        public Koma(int id) {
            this.id = id;
            // Kinds by id: 1/21 ou, 2/22 hi, 3/23 ka, 4-5/24-25 ki, 6-7/26-27 gi, 8-9/28-29 ke,
            // 10-11/30-31 ky, and any other id, such as 12-20 and 32-40, fu.
            switch (id) {
                case 1:
                case 21:
                    shurui = "ou";
                    break;
                case 2:
                case 22:
                    shurui = "hi";
                    break;
                case 3:
                case 23:
                    shurui = "ka";
                    break;
                case 4:
                case 5:
                case 24:
                case 25:
                    shurui = "ki";
                    break;
                case 6:
                case 7:
                case 26:
                case 27:
                    shurui = "gi";
                    break;
                case 8:
                case 9:
                case 28:
                case 29:
                    shurui = "ke";
                    break;
                case 10:
                case 11:
                case 30:
                case 31:
                    shurui = "ky";
                    break;
                default:
                    shurui = "fu";
            }
            if (shurui.equals("hi") || shurui.equals("ka") || shurui.equals("gi") || shurui.equals("ke") || shurui.equals("ky") || shurui.equals("fu")) {
                canNari = true;
            } else {
                canNari = false;
            }
            isNari = "Narazu";

            // Offsets are {dx, dy}. With forward as dy -1, dArry is straight ahead, aArry and
            // fArry are the forward diagonals, and iArry and jArry are the two knight jumps.
            int[] aArry = {-1, -1};
            int[] bArry = {-1, 0};
            int[] cArry = {-1, 1};
            int[] dArry = {0, -1};
            int[] eArry = {0, 1};
            int[] fArry = {1, -1};
            int[] gArry = {1, 0};
            int[] hArry = {1, 1};
            int[] iArry = {-1, -2};
            int[] jArry = {1, -2};

            // Created once per piece and shared by reference: ki uses it as movable1, and gi, ke,
            // ky and fu use it as movable2, so a promoted silver, knight, lance or pawn moves like
            // a gold. ou and ki keep an empty movable2.
            Vector kin_movable = new Vector();//金はこの動きをする・・・
            kin_movable.addElement(aArry);
            kin_movable.addElement(bArry);
            kin_movable.addElement(dArry);
            kin_movable.addElement(eArry);
            kin_movable.addElement(fArry);
            kin_movable.addElement(gArry);

            if (shurui.equals("ou")) {
                movable1.addElement(aArry);
                movable1.addElement(bArry);
                movable1.addElement(cArry);
                movable1.addElement(dArry);
                movable1.addElement(eArry);
                movable1.addElement(fArry);
                movable1.addElement(gArry);
                movable1.addElement(hArry);
            } else if (shurui.equals("hi")) {
                // Each rook direction is a ray of nine steps; getKomaMovable_simple cuts a ray off
                // at the board edge or at the first piece.
                movable1.addElement(continueArray(bArry, 9));
                movable1.addElement(continueArray(dArry, 9));
                movable1.addElement(continueArray(eArry, 9));
                movable1.addElement(continueArray(gArry, 9));

                // A promoted rook adds the four diagonal single steps to its rays.
                movable2.addElement(aArry);
                movable2.addElement(cArry);
                movable2.addElement(fArry);
                movable2.addElement(hArry);
                movable2.addElement(continueArray(bArry, 9));
                movable2.addElement(continueArray(dArry, 9));
                movable2.addElement(continueArray(eArry, 9));
                movable2.addElement(continueArray(gArry, 9));
            } else if (shurui.equals("ka")) {
                movable1.addElement(continueArray(aArry, 9));
                movable1.addElement(continueArray(cArry, 9));
                movable1.addElement(continueArray(fArry, 9));
                movable1.addElement(continueArray(hArry, 9));

                // A promoted bishop adds the four orthogonal single steps to its diagonal rays.
                movable2.addElement(bArry);
                movable2.addElement(dArry);
                movable2.addElement(eArry);
                movable2.addElement(gArry);
                movable2.addElement(continueArray(aArry, 9));
                movable2.addElement(continueArray(cArry, 9));
                movable2.addElement(continueArray(fArry, 9));
                movable2.addElement(continueArray(hArry, 9));
            } else if (shurui.equals("ki")) {
                movable1 = kin_movable;
            } else if (shurui.equals("gi")) {
                movable1.addElement(aArry);
                movable1.addElement(cArry);

                movable1.addElement(dArry);

                movable1.addElement(fArry);
                movable1.addElement(hArry);

                movable2 = kin_movable;
            } else if (shurui.equals("ke")) {
                movable1.addElement(iArry);
                movable1.addElement(jArry);

                movable2 = kin_movable;
            } else if (shurui.equals("ky")) {
                // A lance slides straight forward only.
                movable1.addElement(continueArray(dArry, 9));
                movable2 = kin_movable;
            } else if (shurui.equals("fu")) {
                movable1.addElement(dArry);


                movable2 = kin_movable;
            }
            isTegoma = false;
        }

        public int[] multipuleArray (int[] arry, int i) {
            // Scales a two-element offset by i. For example, {1,-2} times -1 gives {-1,2}, which
            // is how getMovable turns a move around for sub_user.
            int[] tmpArry = new int[2];
            int len = arry.length;
            for (int j=0;j<len;j++) {
                tmpArry[j] = arry[j] * i;
            }
            return tmpArry;
        }

        //arry を i回しただけの配列を作る
        public Vector continueArray (int[] arry, int i) {
            // continueArray({0,-1}, 9) yields {0,-1}, {0,-2}, ..., {0,-9}, the squares of a ray in
            // order from the piece outward.
            Vector tmpVector = new Vector();
            for (int j=1;j<=i;j++) {
                int tmpArry[] = multipuleArray(arry, j);
                tmpVector.addElement(tmpArry);
            }
            return tmpVector;
        }

        public void setPosi(int x, int y,int tsumiCheck) {
            this.x = x;
            this.y = y;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public String getKoma_name() {
            // Builds a three-character code: s for main_user or g for any other owner, then the
            // two-letter kind, switched to its promoted form (ry, um, ng, nk, ny, to) when isNari
            // ends with Nari. A promoted sub_user rook gives "gry".
            String koma_name = "";
            String sente_gote = "";
            String tmp_shurui = shurui;
            if (shurui.equals("hi")) {
                if (isNari.endsWith("Nari")) {
                    tmp_shurui = "ry";
                }
            } else if (shurui.equals("ka")) {
                if (isNari.endsWith("Nari")) {
                    tmp_shurui = "um";
                }
            } else if (shurui.equals("gi")) {
                if (isNari.endsWith("Nari")) {
                    tmp_shurui = "ng";
                }
            } else if (shurui.equals("ke")) {
                if (isNari.endsWith("Nari")) {
                    tmp_shurui = "nk";
                }
            } else if (shurui.equals("ky")) {
                if (isNari.endsWith("Nari")) {
                    tmp_shurui = "ny";
                }
            } else if (shurui.equals("fu")) {
                if (isNari.endsWith("Nari")) {
                    tmp_shurui = "to";
                }
            }

            if (owner.equals("main_user")) {
                sente_gote = "s";
            } else {
                sente_gote = "g";
            }
            koma_name = sente_gote + tmp_shurui;
            return koma_name;
        }

        public String getKoma_name2() {
            // Returns a display name for unpromoted kinds only; ou, or any other kind, gives an
            // empty string, and promotion is ignored.
            String koma_name = "";
            if (shurui.equals("hi")) {
                koma_name = "飛車";
            } else if (shurui.equals("ka")) {
                koma_name = "角";
            } else if (shurui.equals("ki")) {
                koma_name = "金";
            } else if (shurui.equals("gi")) {
                koma_name = "銀";
            } else if (shurui.equals("ke")) {
                koma_name = "桂馬";
            } else if (shurui.equals("ky")) {
                koma_name = "香";
            } else if (shurui.equals("fu")) {
                koma_name = "歩";
            } else {
                koma_name = "";
            }
            return koma_name;
        }
        public Vector getMovable() {
            Vector tmpVector = new Vector();
            // Any isNari other than "Narazu" selects the promoted list, which is empty for ou and
            // ki.
            if (isNari.equals("Narazu")) {
                tmpVector = movable1;
            } else {
                tmpVector = movable2;
            }

            // Offsets are stored for main_user, so sub_user gets a negated copy with the same
            // nesting; a sub_user pawn's {0,-1} becomes {0,1}. Any other owner gets the stored
            // Vector itself, which callers must not alter.
            if (owner.equals("sub_user")) {
                //Subユーザーなら逆に
                Vector tmpVector2 = new Vector();
                int tmpArry[] = new int[2];
                Vector tmpVector3 = new Vector();

                for (int j=0;j<tmpVector.size();j++) {

                    // Tells a ray from a single step by the element's class name.
                    if (tmpVector.get(j).getClass().getName().indexOf("Vector") == -1) {
                        tmpArry = multipuleArray((int[])tmpVector.get(j),-1);
                        tmpVector2.addElement(tmpArry);
                    } else {
                        tmpVector3 = (Vector)tmpVector.get(j);
                        Vector tmpVector4 = new Vector();
                        for (int k=0;k<tmpVector3.size();k++) {
                            tmpArry = multipuleArray((int[])tmpVector3.get(k),-1);
                            tmpVector4.addElement(tmpArry);
                        }
                        tmpVector2.addElement(tmpVector4);
                    }
                }
                return tmpVector2;

            } else {
                return tmpVector;
            }
        }
        public HashMap<String, Integer> getKifuPosition() {
            // Writes into the shared Shogi.tmp_map, so the returned map changes the next time any
            // piece's position is requested.
            tmp_map.put("x", x);
            tmp_map.put("y", y);
            return tmp_map;
        }
    }

    /**
     * One game state: the board, all forty pieces and the side to move. The live game is Shogi.dm,
     * and lookahead uses throwaway copies. All of them write their move and attack results into
     * the Shogi-level scratch boards rather than into fields of their own.
     */
    public class DataManager {
        public int renzoku = 0;
        public boolean tsumi_flg =  false;
        public boolean oute_flg = false;

        public int tesu = 0;
        public int sashite_position = -1;

        public String sente= ""; //プレイヤーが先手か後手か
        public String sashite= "";
        /**
         * Side to move, "main_user" or "sub_user"; the check and mate tests look from this side
         * toward aite().
         */
        public String teban= "";
        /**
         * Indexed by piece id 1..40; slot 0 stays null.
         */
        public Koma[] koma = new Koma[41];
        public Ban ban = new Ban();

        public DataManager() {
            for (int i=1; i<=40; i++) {
                koma[i] = new Koma(i);
            }
        }

        public String aite() {
            //相手のuser_idを返します。
            String tmp_user_id = "";
            // Any teban other than "main_user", including the initial empty string, maps to
            // "main_user".
            if (teban.equals("main_user")) {
                tmp_user_id = "sub_user";
            } else {
                tmp_user_id = "main_user";
            }
            return tmp_user_id;
        }
        public void setTeban(String teban) {
            this.teban = teban;
        }

        public int[] getKomaPosition(int koma_id) {
            int tmpArry[] = new int[2];
            HashMap<String, Integer> tmp_map = new HashMap<String, Integer>();
            tmp_map = koma[koma_id].getKifuPosition();
            // Reads the shared map at once, before another getKifuPosition call can overwrite it.
            tmpArry[0] = tmp_map.get("x");
            tmpArry[1] = tmp_map.get("y");
            return tmpArry;
        }

        public int[] addArray(int[] arry1, int[] arry2) {
            int tmpArry[] = new int[2];
            int len = arry1.length;
            for (int i=0;i<2;i++) {
                tmpArry[i] = arry1[i] + arry2[i];
            }
            return tmpArry;
        }
        public String getKomaOwner(int koma_id) {
            return koma[koma_id].owner;
        }

        //王手を考えずにコマが動ける場所を1と0で書き出す
        public void getKomaMovable_simple(int koma_id) {
            // The result goes to Shogi.movable_ban_simple rather than to this DataManager, so a
            // later call for any piece in any DataManager replaces it.
            movable_ban_simple.reset();
            // The piece's own square is marked 1 as well; komaIdo rejects a move to the same
            // square separately, and getKomaEffect includes that square in its union.
            movable_ban_simple.set(1, koma[koma_id].x, koma[koma_id].y);
            Vector tmpVector = new Vector();
            tmpVector = koma[koma_id].getMovable();
            for (int j=0;j<tmpVector.size();j++) {
                Vector tmpVector2  = new Vector();
                // A single step is wrapped in a one-element Vector so that the same loop handles
                // steps and rays.
                if (tmpVector.get(j).getClass().getName().indexOf("Vector") == -1) {
                    tmpVector2.addElement(tmpVector.get(j));
                } else {
                    tmpVector2 = (Vector)tmpVector.get(j);
                }//arryをtmpVector2に格納
                for (int k=0;k<tmpVector2.size();k++) {
                    int tmpArry[] = (int[])tmpVector2.get(k);
                    // Each offset is added to the piece's current x and y, not to the previous
                    // square of the ray.
                    int tesujiAry[] = addArray(getKomaPosition(koma_id),tmpArry);
                    int tmp_x = tesujiAry[0];
                    int tmp_y = tesujiAry[1];
                    // break ends the whole ray, since the later steps of a straight line are off
                    // the board too.
                    if (tmp_x <= 0 || tmp_x >= 10 || tmp_y <= 0 || tmp_y >= 10) {
                        //盤外に進んだときは無視する
                        break;
                    } else {
                        // An empty square is marked and the ray continues. A square holding a
                        // piece of the same owner is cleared and stops the ray. An enemy piece is
                        // marked as capturable and stops it. For a main_user rook at (5,5) with an
                        // enemy at (5,3), the forward ray marks (5,4) and (5,3) and then ends.
                        int tmp_koma_id = ban.get(tmp_x, tmp_y);
                        if (tmp_koma_id == 0) {
                            //駒が無い場合
                            movable_ban_simple.set(1, tmp_x, tmp_y);
                        } else if (getKomaOwner(tmp_koma_id).equals(getKomaOwner(koma_id))) {
                            movable_ban_simple.set(0, tmp_x, tmp_y);
                            break;
                        } else {
                            movable_ban_simple.set(1, tmp_x, tmp_y);
                            break;
                        }
                    }
                }
            }
        }

        public void moveKomaPosition(int koma_id, int dragged_x, int dragged_y, int tsumiCheck) {
            // The old square is cleared before the new one is written, so a target equal to the
            // start keeps the id.
            ban.set(0, koma[koma_id].x, koma[koma_id].y);
            ban.set(koma_id, dragged_x, dragged_y);
            koma[koma_id].setPosi(dragged_x, dragged_y,tsumiCheck);
        }

        public void setTegoma(int koma_id,int tsumiCheck) {
            // The captured piece switches to the side to move, goes to its hand and loses its
            // promotion. With tsumiCheck nonzero the board square is left alone, because komaIdo2
            // writes the capturing piece over it right afterward.
            koma[koma_id].setOwner(teban);
            koma[koma_id].isTegoma = true;
            koma[koma_id].isNari = "Narazu";
            if (tsumiCheck == 0) {
                ban.set(0, koma[koma_id].x, koma[koma_id].y); //盤からコマを削除
            }
        }

        public int doNariConfirm(int koma_id, int dragged_y) {
            Koma tmp_kClass = koma[koma_id];
            // Return codes: 0 asks the player, 1 moves without promoting, 2 promotes without
            // asking. Only a piece with canNari that is not yet promoted can get 0 or 2.
            if (tmp_kClass.canNari == true && tmp_kClass.isNari != "Nari") {
                // The promotion zone is y 1..3 for main_user and y 7..9 for sub_user. Inside it, a
                // knight landing on the last two ranks, or a lance or pawn landing on the last
                // rank, would have no further move and gets 2. A main_user pawn moving to y 1
                // gives 2, and moving to y 3 gives 0.
                if ((teban.equalsIgnoreCase("main_user") && dragged_y <= 3) || (teban.equalsIgnoreCase("sub_user") && dragged_y >= 7)) {
                    //敵陣に進む場合

                    if (tmp_kClass.shurui.equals("ke") && (dragged_y == 1 || dragged_y == 2 || dragged_y == 8 || dragged_y == 9)) {
                        return 2; //成らざるを得ない
                    } else if (tmp_kClass.shurui.equals("ky") && (dragged_y == 1 || dragged_y == 9)) {
                        return 2; //成らざるを得ない
                    } else if (tmp_kClass.shurui.equals("fu") && (dragged_y == 1 || dragged_y == 9)) {
                        return 2; //成らざるを得ない
                    } else {
                        return 0; //モーダルを表示して成りの選択を行う
                    }
                } else {
                    // A move that leaves the zone may also promote; this is judged from the
                    // piece's current y, before it moves.
                    if ((teban.equalsIgnoreCase("main_user") && koma[koma_id].y <= 3) || (teban.equalsIgnoreCase("sub_user") && koma[koma_id].y >= 7)) {
                        //敵陣から進む
                        return 0; //モーダルを表示して成りの選択を行う
                    } else {
                        //敵陣に関係しないので進むだけ
                        return 1; //何もしない
                    }
                }
            }   else {
                //成れないので何もしない
                return 1; //何もしない
            }
        }

        public void doNari(int koma_id) {
            koma[koma_id].isNari = "Nari";
        }

        public Ban getKomaSettable() {
            // Returns a new board with 1 on every empty square and 0 on every occupied one: the
            // drop candidates before any rule check.
            Ban tmp_ban = new Ban();
            for (int i = 1; i<=9; i++) {
                for (int j = 1; j<=9; j++) {
                    if (ban.get(i, j) != 0) {
                        //コマが存在しているなら
                        tmp_ban.set(0, i, j);
                    } else {
                        tmp_ban.set(1, i, j);
                    }
                }
            }
            return tmp_ban;
        }

        public boolean checkSetKeimaAndKyo(int koma_id, HashMap<String, Integer> map) {
            boolean return_boolean = false;
            // If reading the piece's kind throws, as for id 0 whose slot is null, the failure is
            // logged and true is returned, so komaUchi refuses the drop.
            try {
                if (koma[koma_id].shurui.equals("ky")) {

                } else if (koma[koma_id].shurui.equals("fu")) {

                }
            } catch (Exception e) {
                new Access_Log("0", "0", "checkSetKeimaAndKyo:" + koma_id);
                return true;
            }

            // A lance or pawn may not be dropped on the last rank (y 1 for main_user, y 9 for
            // sub_user), and a knight may not be dropped on the last two ranks; true means the
            // drop is refused.
            if (koma[koma_id].shurui.equals("ky") || koma[koma_id].shurui.equals("fu")) {
                if ((teban.equals("main_user") && map.get("y") == 1) || (teban.equals("sub_user") && map.get("y") == 9)) {
                    return true;
                }
            } else if (koma[koma_id].shurui.equals("ke")) {
                if ((teban.equals("main_user") && map.get("y") <= 2) || (teban.equals("sub_user") && map.get("y") >= 8)) {
                    return true;
                }
            }
            return return_boolean;
        }

        public boolean checkNifu(int koma_id, HashMap<String, Integer> map) {
            //歩の二重置きチェック
            boolean return_boolean = false;
            // Only the column at map x is scanned; a promoted pawn of teban, or a pawn of the
            // other side, does not count.
            if (koma[koma_id].shurui.equals("fu")) {
                for (int i=1;i<=9;i++) {
                    int tmp_koma_id = ban.get(map.get("x"), i);
                    if (tmp_koma_id != 0) {
                        if (koma[tmp_koma_id].shurui.equals("fu")) {
                            if (koma[tmp_koma_id].owner.equals(teban)) {
                                if (koma[tmp_koma_id].isNari.equals("Narazu")) {
                                    //味方であって、じぶんの列にいてなりじゃないなら
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return return_boolean;
        }

        public boolean checkOute() {
            //手番側の駒が相手の玉に利いているかどうか判定する
            getKomaEffect(teban);
            // Id 1 is main_user's king and 21 is sub_user's; effect_ban, just filled for teban,
            // tells whether that king's square is attacked.
            int aite_ou_id;
            if (aite().equals("main_user")) {
                aite_ou_id = 1;
            } else {
                aite_ou_id = 21;
            }

            return (effect_ban.get(koma[aite_ou_id].x, koma[aite_ou_id].y) != 0);
        }

        public void setKomaMovableClass_all(int koma_id) {
            // Finds the legal destinations of a piece in the live game: it takes the simple moves
            // first, then removes each one that leaves the mover's king attacked.
            movable_ban_all.reset(); //全体impossibleの状態にする
            getKomaMovable_simple(koma_id); //とりあえず、コマが動ける場所を一番シンプルなもので計算する
            // The copy is needed because the simulated moves and attack checks below overwrite
            // movable_ban_simple.
            movable_ban_all.copy(movable_ban_simple); //いったんコピーする

            // One scratch DataManager is reused; copyDMdata resets its board and pieces from the
            // live dm before each trial.
            DataManager tmp_dm = new DataManager(); //新しくDataManegerを作る
            HashMap<String, Integer> tmp_map = new HashMap<String, Integer>();

            int aite_ou_id;
            // Despite its name, this picks the mover's own king (1 when main_user moves), since
            // checkTsumi2 below tests the opponent's attacks on it.
            if (dm.teban.equals("main_user")) {
                aite_ou_id = 1;
            } else {
                aite_ou_id = 21;
            }

            for (int i=1;i<=9;i++) {
                for (int j=1; j<=9; j++) {
                    //盤全体を数え上げ
                    if (movable_ban_all.get(i,j) != 0) {
                        tmp_dm = copyDMdata(dm, tmp_dm); //tmp_dm にcopyする
                        tmp_map.put("x", i);
                        tmp_map.put("y",j);
                        // nariconfirm 1 with tsumiCheck 1 moves the piece without promotion,
                        // dialogs or mate flags.
                        komaIdo(tmp_dm, koma_id, tmp_map,1,1);

                        // After the move the opponent becomes teban, so checkTsumi2 gathers the
                        // opponent's attacks.
                        tmp_dm.teban = tmp_dm.aite();

                        if (checkTsumi2(tmp_dm, aite_ou_id)) {
                            //玉がとられるなら
                            movable_ban_all.ban[i][j] = 0;
                        }
                    }
                }
            }
            // Every square still marked becomes movable in the board adapter.
            movable_ban_all.setClass("movable");
        }

        public void setTegomaToBan(int koma_id, HashMap<String, Integer> tmp_map, int tsumiCheck) {
            // Puts a hand piece on the board at map x and y; its owner and promotion state stay as
            // they are.
            koma[koma_id].isTegoma = false;
            koma[koma_id].setPosi(tmp_map.get("x"), tmp_map.get("y"),tsumiCheck);
            ban.set(koma_id, tmp_map.get("x"), tmp_map.get("y"));
            koma[koma_id].setPosi(tmp_map.get("x"), tmp_map.get("y"),tsumiCheck);
        }
        public void setSettableClass() {
            // Marks every empty square movable as a drop target; komaUchi applies the drop rules.
            Ban tmp_ban = new Ban(); //一時的な盤を生成
            tmp_ban = getKomaSettable();
            tmp_ban.setClass("movable");
        }

        public Vector getAllKoma(String tmp_user_id) {
            Vector tmpVector = new Vector();
            // Requires every piece to have an owner, since a null owner throws on equals.
            for (int i=1; i<=40;i++) {
                if (koma[i].owner.equals(tmp_user_id)) {
                    tmpVector.addElement(koma[i]);
                }
            }
            return tmpVector;
        }

        public void getKomaEffect(String tmp_user_id) {
            // Combines the moves of every on-board piece of the given side into effect_ban as 0/1
            // flags; hand pieces add nothing. movable_ban_simple is left holding the last piece's
            // moves.
            effect_ban.reset(); //クリア
            Vector tmpVector = getAllKoma(tmp_user_id);
            for (int i=0;i<tmpVector.size();i++) {
                Koma tmp_koma = (Koma)tmpVector.get(i);
                if (tmp_koma.isTegoma) {
                    //もう利きが無いから問題なし
                    continue;
                } else {
                    //盤上のコマなら
                    getKomaMovable_simple(tmp_koma.id);
                    effect_ban.setOrArray(movable_ban_simple);
                }
            }
        }
    }

    //一番シンプルな一歩だけ動くコマをはかるもの
    public Ban movable_ban_simple = new Ban();
    /**
     * Destinations of one piece once moves that expose the mover's king are removed, built by
     * setKomaMovableClass_all.
     */
    public Ban movable_ban_all = new Ban();
    /**
     * Working copy for checkTsumi0, which loops over it while komaIdo and checkTsumi2 overwrite
     * movable_ban_simple.
     */
    public Ban movable_ban_tmp = new Ban();
    /**
     * Written only by getKomaEffect and read right afterward by checkOute and checkTsumi2.
     */
    public Ban effect_ban = new Ban(); //全体的な利き用

    public boolean komaIdo(DataManager dm, int koma_id, HashMap<String, Integer> map, int nariconfirm,int tsumiCheck) {
        //tsumiCheck == 0 なら詰みチェックなし
        HashMap<String, Integer> tmp_map = new HashMap<String, Integer>();
        // Returns false with no change when the target is the piece's current square or, for a
        // board piece, a square its simple moves don't reach; hand pieces skip the reach test.
        tmp_map = dm.koma[koma_id].getKifuPosition();
        if (tmp_map.get("x") == map.get("x") && tmp_map.get("y") == map.get("y")) {
            return false;
        }
        if (dm.koma[koma_id].isTegoma) {
            //何もしない
        } else {
            dm.getKomaMovable_simple(koma_id);
            if (movable_ban_simple.get(map.get("x"), map.get("y")) == 0) {
                return false;
            }
        }

        // Promotion is decided only for a real move (tsumiCheck 0). nariconfirm 0 asks
        // doNariConfirm, 2 promotes, and any other value moves unpromoted.
        if (tsumiCheck == 0) {
            if (nariconfirm == 0) {
                int intJudge = dm.doNariConfirm(koma_id, map.get("y"));
                if (intJudge == 0) {
                    // The move is parked on the activity with its map and flags, and false is
                    // returned; nothing on the board has changed yet.
                    ac3.dialog_nariconfirm.show();
                    ac3.tmp_dragged_kifu = map;
                    ac3.tmp_nariconfirm = nariconfirm;
                    ac3.tmp_tsumiCheck = tsumiCheck;
                    return false;
                } else if (intJudge == 2) {
                    //成る確認はないけど、成らなければならない
                    dm.doNari(koma_id);
                    // After a forced promotion, nariconfirm is 2 for the rest of the call.
                    nariconfirm = 2;
                }
            } else if (nariconfirm == 2) {
                dm.doNari(koma_id);
            }
        }
        komaIdo2(dm, koma_id, map, nariconfirm, tsumiCheck);
        return true;
    }

    public void komaIdo2(DataManager dm, int koma_id, HashMap<String, Integer> map, int nariconfirm,int tsumiCheck) {
        // Whatever stands on the target goes to the mover's hand first; for board moves, komaIdo's
        // reach test keeps the mover's own pieces out of that square.
        int tmp_koma_id = dm.ban.get(map.get("x"), map.get("y"));
        if (tmp_koma_id != 0) {
            dm.setTegoma(tmp_koma_id, tsumiCheck);
        }

        //棋譜の作成
        getSashite(dm, koma_id, map);
        // The move string is built before this line, while the piece still has its old x and y as
        // the origin.
        dm.moveKomaPosition(koma_id, map.get("x"), map.get("y"), tsumiCheck);

        if (tsumiCheck == 0) {
            // Sets dm's check or mate flag for the side that just moved, and hands the captured id
            // to the activity (0 when nothing was taken).
            checkTsumi(dm);
            ac3.anime1_koma_id = tmp_koma_id;

        }
    }

    /**
     * Checks run in order: own king left attacked, for main_user only; illegal far-row drop; nifu;
     * and, for a main_user pawn, drop-pawn mate. Each shows its dialog only with tsumiCheck 0.
     */
    public boolean komaUchi(DataManager dm, int current_koma_id, HashMap<String, Integer> map,int tsumiCheck) {
        //こまを打つ
        //ここからさらに妥当性を確認する
        // 1.置くとユーザーの玉が取られてしまうかどうか 2.置けるかどうか 3.二歩でないか
        if (dm.teban.equals("main_user")) {
            //王手放置のチェック
            DataManager tmp_dm = new DataManager();
            // Trial placement on a copy; with sub_user to move, checkTsumi2 then asks whether
            // sub_user's pieces attack king 1.
            tmp_dm = copyDMdata(dm, tmp_dm);
            tmp_dm.setTegomaToBan(current_koma_id, map,tsumiCheck);
            tmp_dm.teban = tmp_dm.aite(); //ターンを入れ替える

            if (checkTsumi2(tmp_dm, 1)) {
                //玉が取られる場合
                if (tsumiCheck == 0) {
                    ac3.dialog_message.show("置けません（王手放置）", 0);
                }
                return false;
            }
        }

        if (dm.checkSetKeimaAndKyo(current_koma_id, map)) {
            if (tsumiCheck == 0) {
                ac3.dialog_message.show("置けません", 0);
            }
            return false;
        }

        if (dm.checkNifu(current_koma_id, map)) {
            if (tsumiCheck == 0) {
                ac3.dialog_message.show("二歩です", 0);
            }
            return false;
        }

        //自分であるかつ歩であるなら打ち歩詰めのチェックをする
        if (dm.teban.equals("main_user") && dm.koma[current_koma_id].shurui.equals("fu")) {

            //打ち歩詰めのチェック
            DataManager tmp_dm = new DataManager();
            // The drop is tried on a copy with teban still main_user, so checkTsumi asks whether
            // it checks sub_user's king and whether sub_user has any escape; a mate sets tsumi_flg
            // on the copy, and the drop is refused.
            tmp_dm = copyDMdata(dm, tmp_dm);
            tmp_dm.setTegomaToBan(current_koma_id, map,tsumiCheck);

            checkTsumi(tmp_dm);


            if (tmp_dm.tsumi_flg) {
                if (tsumiCheck == 0) {
                    ac3.dialog_message.show("置けません（打ち歩詰め）", 0);
                }
                return false;
            }
        }

        //棋譜の作成
        getSashite(dm, current_koma_id, map);
        // getSashite runs first because it needs isTegoma still true to write 0 0 as the origin.
        dm.setTegomaToBan(current_koma_id, map, tsumiCheck);

        if (tsumiCheck == 0) {
            // Only a real drop sets the live flags.
            checkTsumi(dm);
        }
        return true;
    }

    //棋譜の作成
    public void getSashite(DataManager dm, int koma_id, HashMap<String, Integer> map) {
       //棋譜の作成
        int tmpArry[] = new int[4];
        // The layout is fromX, fromY, toX, toY, with 0 0 as the origin of a drop.
        if (dm.koma[koma_id].isTegoma) {
            tmpArry[0] = 0;
            tmpArry[1] = 0;
        } else {
            tmpArry[0] = dm.koma[koma_id].x;
            tmpArry[1] = dm.koma[koma_id].y;
        }
        tmpArry[2] = map.get("x");
        tmpArry[3] = map.get("y");

        // The destination's adapter position is recorded before tranSashite mirrors the
        // coordinates, so it stays in board orientation.
        dm.sashite_position = ListData.getListDataposition(tmpArry[2], tmpArry[3]);

        tmpArry = tranSashite(tmpArry);

        // The four digits are followed by the upper-case two-letter kind from getKoma_name, with
        // any promotion already applied. A main_user pawn moving from (7,7) to (7,6), with
        // main_user as sente, gives 7776FU; a pawn drop on (5,5) gives 0055FU.
        dm.sashite = String.valueOf(tmpArry[0]) + String.valueOf(tmpArry[1]) + String.valueOf(tmpArry[2]) + String.valueOf(tmpArry[3]) + dm.koma[koma_id].getKoma_name().substring(1,3).toUpperCase();
    }

    public void checkTsumi(DataManager tmp_dm) {
        // Looks from teban toward aite's king; when it is attacked, checkTsumi0 decides between
        // mate and a plain check.
        if (tmp_dm.checkOute()) {
            if (checkTsumi0(tmp_dm)) {
                tmp_dm.tsumi_flg = true;
            } else {
                tmp_dm.oute_flg = true;
            }
        }
    }

    public boolean checkSennichi(DataManager dm) {
        String currentBanString = "";

        if (sennichiArry[0] == null) {
            //立ち上がり処理
            System.out.println("sennichiArry init");
            for (int i=0;i<sennichiArry.length;i++) {
                sennichiArry[i] = "";
            }
        }

        //盤面の確認
        for (int i=1;i<=9;i++) {
            for (int j=1;j<=9;j++) {
                int tmp_koma_id = dm.ban.ban[i][j];
                if (tmp_koma_id != 0) {
                    currentBanString += dm.koma[tmp_koma_id].getKoma_name();
                } else {
                    currentBanString += "x";
                }
            }
        }

        //駒台の確認（自分の持ち駒の数を数える）
        int myTegomaCount=0;
        // Only the number of main_user's hand pieces is appended, not their kinds and not the
        // other hand.
        for (int i=1;i<=40;i++) {
            if (dm.koma[i].isTegoma && dm.koma[i].owner.equals("main_user")) {
                myTegomaCount++;
            }
        }
        currentBanString += String.valueOf(myTegomaCount);

        //同じ千日手であるかチェック(4回目）
        int same_count=0;
        // Counts matches among the 20 stored positions.
        for (int i=0;i<sennichiArry.length;i++) {
            if (sennichiArry[i].equals(currentBanString)) {
                same_count++;
            }
        }

        // Three earlier copies make this the fourth, which is reported and not stored. Otherwise
        // the array shifts by one, dropping index 19, and the new string goes in at 0.
        if (same_count >= 3) {
            return true;
        } else {
            for (int i=sennichiArry.length-1;i>0;i--) {
                sennichiArry[i] = sennichiArry[i-1];
            }
            sennichiArry[0] = currentBanString;
            return false;
        }
    }

    public boolean checkTsumi0(DataManager dm) {
        boolean return_boolean = true; //詰み可能性のフラグ
        // The pawn-drop mate check inside komaUchi re-enters this method, so each call tries its
        // moves on a copy of its own.
        DataManager dm2 = new DataManager();
        // Returns true only when no move by aite, the side not to move, leaves its king
        // unattacked; the first escape found returns false.
        HashMap<String, Integer> map = new HashMap<>();
        String aite = dm.aite();

        int aite_ou_id;
        if (aite.equals("main_user")) {
            aite_ou_id = 1;
        } else {
            aite_ou_id = 21;
        }

        Vector tmpVector = dm.getAllKoma(aite);
        for (int i=0;i<tmpVector.size();i++) {
            Koma tmpClass = (Koma)tmpVector.get(i);
            // Hand pieces are tried on every empty square through komaUchi, so its drop rules
            // apply.
            if (tmpClass.isTegoma) {
                for (int j=1; j<=9; j++) {
                    for (int k=1; k<=9; k++) {
                        if (dm.ban.get(j, k) == 0) {
                            dm2 = copyDMdata(dm, dm2);
                            dm2.teban = aite;
                            map.put("x", j);
                            map.put("y", k);
                            // With tsumiCheck 1, komaUchi shows no dialogs. When aite is main_user
                            // and the piece is a pawn, komaUchi runs the pawn-drop mate check,
                            // which calls checkTsumi and re-enters this method with its own dm2.
                            if (komaUchi(dm2, tmpClass.id, map,1)) {
                                // Switches back to the attacker so that checkTsumi2 measures the
                                // attacker's reach against the defending king.
                                dm2.teban = dm2.aite();
                                if (checkTsumi2(dm2, aite_ou_id) == false) {
                                    //逃れる手があるので詰みではない
                                    return false;
                                }
                            }
                        }
                    }
                }
            } else {
                dm.getKomaMovable_simple(tmpClass.id);

                movable_ban_tmp.reset();
                // Each board piece recopies movable_ban_tmp before its loop, so a nested
                // checkTsumi0 reached through komaUchi for an earlier hand piece cannot leave
                // stale marks here.
                movable_ban_tmp.copy(movable_ban_simple);

                for (int j=1; j<=9; j++) {
                    for (int k=1; k<=9; k++) {
                        if (movable_ban_tmp.get(j, k) != 0) {
                            dm2 = copyDMdata(dm, dm2);
                            dm2.teban = aite;
                            map.put("x", j);
                            map.put("y", k);
                            // nariconfirm 0 with tsumiCheck 1 skips promotion, so the piece keeps
                            // its current state. Its own square is marked too; komaIdo returns
                            // false there, and dm2 keeps the copied position.
                            komaIdo(dm2, tmpClass.id, map,0,1);

                            dm2.teban = dm2.aite();
                            if (checkTsumi2(dm2, aite_ou_id) == false) {
                                //逃れる手があるので詰みではない
                                return false;
                            }
                        }
                    }
                }
            }
        }

        // Reached only when every move tried still left the king attacked.
        return return_boolean;
    }

    public boolean checkTsumi2(DataManager tmp_dm, int aite_ou_id) {
        // The attacks of tmp_dm.teban's on-board pieces are gathered into effect_ban, and the
        // given king's square is read; the caller picks which king by id.
        tmp_dm.getKomaEffect(tmp_dm.teban);
        Koma ou_koma = tmp_dm.koma[aite_ou_id];
        return (effect_ban.get(ou_koma.x, ou_koma.y) != 0);
    }

    //tmp_DMにdmのデータをコピーする
    public DataManager copyDMdata(DataManager dm, DataManager tmp_dm) {
        // Copies teban, the board, and each piece's position, promotion, hand state and owner;
        // kind and move lists already match because both objects build their pieces from the same
        // ids. Flags, move counters, sente and sashite are not copied.
        tmp_dm.teban = dm.teban;

        //盤面
        for (int i=1;i<=9;i++) {
            for (int j=1;j<=9;j++) {
                tmp_dm.ban.set(dm.ban.get(i,j),i,j);
            }
        }
        for (int i=1;i<=40;i++) {
            Koma oldklass = dm.koma[i];
            tmp_dm.koma[i].x = oldklass.x;
            tmp_dm.koma[i].y = oldklass.y;
            tmp_dm.koma[i].isNari = oldklass.isNari;
            tmp_dm.koma[i].isTegoma = oldklass.isTegoma;
            tmp_dm.koma[i].setOwner(oldklass.owner);
        }

        return tmp_dm;
    }

    public void removeKomaMovableClass() {
        //前の駒のmovable設定を破棄
        for (int i=0;i<ac3.adapter_ban.getCount();i++) {
            ListData lData = ac3.adapter_ban.getItem(i);
            lData.movable = false;
            lData.active = false;
        }
        for (int i=0;i<ac3.adapter_tegoma_main.getCount();i++) {
            ListData lData = ac3.adapter_tegoma_main.getItem(i);
            lData.movable = false;
            lData.active = false;
        }
        for (int i=0;i<ac3.adapter_tegoma_sub.getCount();i++) {
            ListData lData = ac3.adapter_tegoma_sub.getItem(i);
            lData.movable = false;
            lData.active = false;
        }
    }

    public int[] tranSashite(int[] tmpArry) {
        //後手の時は座標を反転して正しい棋譜をつくる
        int[] array = {9,8,7,6,5,4,3,2,1};
        // Mirrors the coordinates in place when sub_user is sente: each value v becomes 10 - v, so
        // (3,4) becomes (7,6), while a 0 drop origin stays 0. sente is read from the live dm.
        if (dm.sente.equals("sub_user")) {
            if (tmpArry[0] != 0) {
                tmpArry[0] = array[tmpArry[0]-1];
            }
            if (tmpArry[1] != 0) {
                tmpArry[1] = array[tmpArry[1]-1];
            }
            tmpArry[2] = array[tmpArry[2]-1];
            tmpArry[3] = array[tmpArry[3]-1];
        }
        return tmpArry;
    }

    public boolean godatu(DataManager dm) {
        Vector tmp_vector = new Vector();
        // Collects the hand pieces of the side not to move.
        for (int i=1;i<=40;i++) {
            if (dm.koma[i].owner.equals(dm.aite()) && dm.koma[i].isTegoma) {
                tmp_vector.addElement(dm.koma[i]);
            }
        }

        if (tmp_vector.size() == 0) {
            //相手側の駒がなにもない
            return false;
        } else {
            // Clears every highlight, then marks all items of the sub_user hand adapter movable
            // and active.
            removeKomaMovableClass();
            for (int i=0;i<ac3.adapter_tegoma_sub.getCount();i++) {
                ListData lData = ac3.adapter_tegoma_sub.getItem(i);
                lData.movable = true;
                lData.active = true;
            }
            return true;
        }
    }

}
