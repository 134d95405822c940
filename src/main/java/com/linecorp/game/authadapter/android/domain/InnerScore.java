package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;

/**
 * scoreのデータモデルです。
 */
public class InnerScore {
	private Double scoreBest = null;
	private Double curScoreBest = null;
	private Double prevScoreBest = null;
	private Double factor = null;
	private Double lastUpdate = null;

	/**
	 * @return the scoreBest
	 */
	public Double getScoreBest() {
		return scoreBest;
	}

	/**
	 * @param scoreBest
	 *            the scoreBest to set
	 */
	public void setScoreBest(final double scoreBest) {
		this.scoreBest = scoreBest;
	}

	/**
	 * @return the curScoreBest
	 */
	public Double getCurScoreBest() {
		return curScoreBest;
	}

	/**
	 * @param curScoreBest
	 *            the curScoreBest to set
	 */
	public void setCurScoreBest(final double curScoreBest) {
		this.curScoreBest = curScoreBest;
	}

	/**
	 * @return the prevScoreBest
	 */
	public Double getPrevScoreBest() {
		return prevScoreBest;
	}

	/**
	 * @param prevScoreBest
	 *            the prevScoreBest to set
	 */
	public void setPrevScoreBest(final double prevScoreBest) {
		this.prevScoreBest = prevScoreBest;
	}

	/**
	 * @return the factor
	 */
	public Double getFactor() {
		return factor;
	}

	/**
	 * @param factor
	 *            the factor to set
	 */
	public void setFactor(final Double factor) {
		this.factor = factor;
	}

	/**
	 * @return the lastUpdate
	 */
	public Double getLastUpdate() {
		return lastUpdate;
	}

	/**
	 * @param lastUpdate
	 *            the lastUpdate to set
	 */
	public void setLastUpdate(final Double lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).toString();
	}
}
