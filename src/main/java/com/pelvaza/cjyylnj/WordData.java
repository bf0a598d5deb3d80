/*
 * Holds one word's text, its position in a group, its test and wrong-word state, and the row views
 * that show that state. refreshImageHead reads the state fields and updates those views, so
 * callers set the flags and nPic first and then call it.
 */
package com.pelvaza.cjyylnj;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class WordData {
	public String sReserve1 = "";
	public String sReserve2 = "";
	public int nItemPos = 0;//类别位置，即在哪一组或哪一类
	public int nSection = 0;
	public int nPosition = 0;//在该组的什么位置
	public int nReserve1 = 0;
	public int nReserve2 = 0;
	//英文，中文意思，美音，英音，声音文件，单词输入
	public String sEName = "";
	public String sCName = "";
	public String sMName = "";
	public String sPName = "";
	public String sAName = "";
	public String sInputName = "";
	public EditText edit = null;
	public int nValue = -1;//该单词的状态值
	public int nPic = 0;//在测试时该单词的对错显示，1表示属于对按钮，2表示错按钮，0则另一个
	public int nHisWrong = 0;//该单词的历史错误次数
	public Boolean bShow = true;//列表时是否显示该项
	public Boolean bGroup;//是否组
	public ImageView imMark = null;//该单词的对错或错词本标记
	public ImageView imThis = null;//该单词的本次、上次或历史错误标记
	public TextView tvHisWrong = null;//该单词的历史错误次数显示
	public Boolean bLastTime = false;//该单词是否属于上次测试错单词
	public Boolean bThisTime = false;//该单词是否属这次测试错单词
	public Boolean bWrongBook = false;//该单词是否属于错词本
	public WordData() {
		super();
	}
    /**
     * imMark and imThis may be null and are then skipped, but tvHisWrong must be set before this
     * is called.
     */
    public void refreshImageHead(Boolean bWrongMode) { 
		if (imMark !=null){
			// In wrong mode the mark follows nPic; otherwise it reflects only the wrong-book flag.
			if(bWrongMode){
				if (nPic == 1){//该单词属于答对按钮
					imMark.setImageResource(R.drawable.ok);
					imMark.setVisibility(View.VISIBLE);
				}
				else if (nPic == 2){//该单词属于答错按钮
					imMark.setImageResource(R.drawable.wrong);
					imMark.setVisibility(View.VISIBLE);
				}
				else {//该单词即不属答对按钮，也不属答错按钮
					imMark.setVisibility(View.INVISIBLE);
				}
			}
			else if(bWrongBook){//如果属于错词本
				imMark.setImageResource(R.drawable.wrongmark);
				imMark.setVisibility(View.VISIBLE);
			}
			else{//如果即不是测试模式也不属于错词本
				imMark.setVisibility(View.INVISIBLE);
			}
		}
		if (imThis != null){
			// Priority is this test, then last test, then any history count: with bThisTime false,
			// bLastTime true and nHisWrong 3, the purple mark shows and the count reads 3.
			if(bThisTime){//该单词属这次测试错误按钮
				imThis.setImageResource(R.drawable.red);
				imThis.setVisibility(View.VISIBLE);
			}
			else if(bLastTime){//该单词属上次测试错误按钮
				imThis.setImageResource(R.drawable.purple);
				imThis.setVisibility(View.VISIBLE);
			}
			else{//该单词属历史测试错误按钮
				if(nHisWrong!=0){
					imThis.setImageResource(R.drawable.blue);
					imThis.setVisibility(View.VISIBLE);
				}
				else{//该单词即不属于历史测试错误按钮，也不属于上次测试错误按钮，更不属于这次测试错误按钮
					imThis.setVisibility(View.INVISIBLE);
				}
			}
		}
		//如果历史错误次数则显示
		if(nHisWrong!=0) {
			tvHisWrong.setText(String.valueOf(nHisWrong));
			tvHisWrong.setVisibility(View.VISIBLE);
		}
		else {
			tvHisWrong.setVisibility(View.INVISIBLE);
		}
    }
}
