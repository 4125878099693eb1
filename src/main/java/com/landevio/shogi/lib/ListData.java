/*
 * Holds one cell of the 9×9 board for a list, with id counting 0 to 80 row by row, starting at the
 * x = 9 end of each row.
 */
package com.landevio.shogi.lib;

public class ListData{
		public int id;
		public int koma_id;
		public int koma_num;
		public String owner;
		public boolean movable;
		public boolean active;

		/**
		 * Example: id 10 gives x 9-1=8 and y 2; getListDataposition(8,2) gives 9+1=10, the
		 * inverse.
		 */
		public int getX(){
			return (9-id%9);
		}
		public int getY(){
			return (id/9+1);
		}

	//active, movable の状態を文字列で返す
	public String getState(){
			// active takes priority over movable when both are set.
			if(active==true)return "active";
			if(movable==true)return "movable";
			return "";
		}
		public void alterData(int num,int x,int y, Shogi shogi){
			this.id=num;
			if(shogi.dm.ban.get(x,y)!=0){
				this.koma_id=shogi.dm.ban.get(x,y);
				owner=shogi.dm.koma[shogi.dm.ban.get(x,y)].owner;
			}else{
				this.koma_id=0;
				owner="";
			}
			movable=false;
			active=false;
		}
		public static int getListDataposition(int x,int y){
			return (y-1)*9+(9-x);
		}
	}
