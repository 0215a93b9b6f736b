/*
 * Holds an exercise result: a total count, a tigan_tot count and the list of TimuModel questions,
 * each read and written through plain getters and setters.
 */
package com.torsatra.bean;

import com.torsatra.model.TimuModel;

import java.util.ArrayList;

public class ExercisesModel extends BaseModel {

	private static final long serialVersionUID = -1157844283382829568L;

	private int total;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTigan_tot() {
		return tigan_tot;
	}

	public void setTigan_tot(int tigan_tot) {
		this.tigan_tot = tigan_tot;
	}

	public ArrayList<TimuModel> getQuestion() {
		return question;
	}

	public void setQuestion(ArrayList<TimuModel> question) {
		this.question = question;
	}

	private int tigan_tot;

	private ArrayList<TimuModel> question;
}
