/*
 * Gives each ball holder type a one-argument copy that keeps the holder's views and replaces only
 * its step delay. Each extension forwards to the holder's static copy with the receiver, one null
 * per view slot, the new delay and a mask whose low bits, one per view slot, are all set. Callers
 * build a base holder once and derive slower variants from it, as ArizonaPick3 does with
 * ballsKeeper.copy(time = 100). The parameter name differs from type to type, so a named call must
 * use the name declared for that type. The delay is passed on unchecked, so zero or negative
 * values reach the holder as given.
 */
package com.brararel.lottousa.activities

import app.ball.Ball5of32Display
import app.ball.Ball5of47Display
import app.ball.BallReveal5A
import app.ball.BallReveal5B
import app.ball.BallReveal6A
import app.ball.BallReveal6B
import app.ball.BallRevealA
import app.ball.BallSet11
import app.ball.BallSet3Sep
import app.ball.BallSet4
import app.ball.BallSet5
import app.ball.BallSet5Draw34
import app.ball.BallSet5Sep
import app.ball.BallSet6
import app.ball.BallSet6Alt
import app.ball.BallSet6Draw25
import app.ball.BallSet6Powerball
import app.ball.FiveBallDelayedPanel
import app.ball.FiveBallPanel
import app.ball.FiveBallSet30
import app.ball.FiveBallSet31
import app.ball.FiveBallSet43
import app.ball.FiveBallSet45
import app.ball.FiveBallTimedPanel
import app.ball.FiveBallViews
import app.ball.FourBallPanel
import app.ball.FourBallViews
import app.ball.LotteryBoard12
import app.ball.LotteryBoard5Alt
import app.ball.LotteryBoard5Plus1
import app.ball.LotteryBoard6Alt
import app.ball.Lotto532Balls
import app.ball.Lotto547Balls
import app.ball.LottoAmericaBalls
import app.ball.LuckyForLifeBalls
import app.ball.LuckyLinesBalls
import app.ball.MegaMillionsDisplay
import app.ball.SixBallCashSet
import app.ball.SixBallDelayedPanel
import app.ball.SixBallPanel
import app.ball.SixBallSet9
import app.ball.SixBallSnapshot
import app.ball.SixBallSnapshotB
import app.ball.SixBallSnapshotC
import app.ball.SixBallTimedPanel
import app.ball.SixBallViewsA
import app.ball.SixBallViewsB
import app.ball.SixBallViewsC
import app.ball.TenBallSnapshot
import app.ball.TwoBallDisplay
import app.ball.TwoBallSet

// Kotlin copy(name = value) for the Java ball holders: every view bit of the mask is set, so the
// copy keeps the holder's views and takes only the new delay.

fun Ball5of32Display.copy(delayMillis: Long): Ball5of32Display = Ball5of32Display.copy(this, null, null, null, null, null, null, delayMillis, 63)
/**
 * There are six view slots, so the mask is 63, binary 111111. Bits 0 to 5 cover the six nulls, and
 * the delay's bit, 64, stays clear, so delayMillis is the value kept.
 */
fun Ball5of47Display.copy(delayMillis: Long): Ball5of47Display = Ball5of47Display.copy(this, null, null, null, null, null, null, delayMillis, 63)
/**
 * Five view slots, so the mask is 31, binary 11111, and the time follows the fifth null.
 */
fun BallReveal5A.copy(timeMillis: Long): BallReveal5A = BallReveal5A.copy(this, null, null, null, null, null, timeMillis, 31)
fun BallReveal5B.copy(timeMillis: Long): BallReveal5B = BallReveal5B.copy(this, null, null, null, null, null, timeMillis, 31)
/**
 * The parameter is named delayMsOffset, so a named call must be written copy(delayMsOffset = ...).
 */
fun BallReveal6A.copy(delayMsOffset: Long): BallReveal6A = BallReveal6A.copy(this, null, null, null, null, null, null, delayMsOffset, 63)
fun BallReveal6B.copy(delayMillis: Long): BallReveal6B = BallReveal6B.copy(this, null, null, null, null, null, null, delayMillis, 63)
/**
 * Four view slots, so the mask is 15, binary 1111.
 */
fun BallRevealA.copy(timeMillis: Long): BallRevealA = BallRevealA.copy(this, null, null, null, null, timeMillis, 15)
/**
 * Eleven view slots, so the mask is 2047 (2^11 - 1). bindTime is the twelfth argument after the
 * receiver, and its bit, 2048, is clear.
 */
fun BallSet11.copy(bindTime: Long): BallSet11 = BallSet11.`copy$default`(this, null, null, null, null, null, null, null, null, null, null, null, bindTime, 2047)
/**
 * Three view slots, so the mask is 7, binary 111. ArizonaPick3 calls this with literals such as
 * copy(time = 100), which become Long because the parameter is Long, while an Int variable would
 * need toLong().
 */
fun BallSet3Sep.copy(time: Long): BallSet3Sep = BallSet3Sep.copy(this, null, null, null, time, 7)
/**
 * Goes through copy$default with the same argument layout: receiver, four nulls, the time and mask
 * 15.
 */
fun BallSet4.copy(time: Long): BallSet4 = BallSet4.`copy$default`(this, null, null, null, null, time, 15)
fun BallSet5.copy(time: Long): BallSet5 = BallSet5.`copy$default`(this, null, null, null, null, null, time, 31)
fun BallSet5Draw34.copy(time: Long): BallSet5Draw34 = BallSet5Draw34.copy(this, null, null, null, null, null, time, 31)
fun BallSet5Sep.copy(time: Long): BallSet5Sep = BallSet5Sep.copy(this, null, null, null, null, null, time, 31)
fun BallSet6.copy(delayMillis: Long): BallSet6 = BallSet6.`copy$default`(this, null, null, null, null, null, null, delayMillis, 63)
/**
 * The parameter is named delayMs here, not delayMillis as on BallSet6.
 */
fun BallSet6Alt.copy(delayMs: Long): BallSet6Alt = BallSet6Alt.`copy$default`(this, null, null, null, null, null, null, delayMs, 63)
fun BallSet6Draw25.copy(time: Long): BallSet6Draw25 = BallSet6Draw25.copy(this, null, null, null, null, null, null, time, 63)
fun BallSet6Powerball.copy(time: Long): BallSet6Powerball = BallSet6Powerball.copy(this, null, null, null, null, null, null, time, 63)
fun FiveBallDelayedPanel.copy(delayMillis: Long): FiveBallDelayedPanel = FiveBallDelayedPanel.`copy$default`(this, null, null, null, null, null, delayMillis, 31)
fun FiveBallPanel.copy(delayMillis: Long): FiveBallPanel = FiveBallPanel.`copy$default`(this, null, null, null, null, null, delayMillis, 31)
fun FiveBallSet30.copy(time: Long): FiveBallSet30 = FiveBallSet30.copy(this, null, null, null, null, null, time, 31)
fun FiveBallSet31.copy(delayMillis: Long): FiveBallSet31 = FiveBallSet31.copy(this, null, null, null, null, null, delayMillis, 31)
fun FiveBallSet43.copy(delayMillis: Long): FiveBallSet43 = FiveBallSet43.copy(this, null, null, null, null, null, delayMillis, 31)
fun FiveBallSet45.copy(delayMillis: Long): FiveBallSet45 = FiveBallSet45.copy(this, null, null, null, null, null, delayMillis, 31)
fun FiveBallTimedPanel.copy(delayMillis: Long): FiveBallTimedPanel = FiveBallTimedPanel.`copy$default`(this, null, null, null, null, null, delayMillis, 31)
fun FiveBallViews.copy(delayMillis: Long): FiveBallViews = FiveBallViews.`copy$default`(this, null, null, null, null, null, delayMillis, 31)
fun FourBallPanel.copy(delayMillis: Long): FourBallPanel = FourBallPanel.`copy$default`(this, null, null, null, null, delayMillis, 15)
fun FourBallViews.copy(delayMillis: Long): FourBallViews = FourBallViews.`copy$default`(this, null, null, null, null, delayMillis, 15)
/**
 * Twelve view slots, so the mask is 4095 (2^12 - 1), and delay is the thirteenth argument after
 * the receiver.
 */
fun LotteryBoard12.copy(delay: Long): LotteryBoard12 = LotteryBoard12.copy(this, null, null, null, null, null, null, null, null, null, null, null, null, delay, 4095)
fun LotteryBoard5Alt.copy(time: Long): LotteryBoard5Alt = LotteryBoard5Alt.copy(this, null, null, null, null, null, time, 31)
/**
 * Six view slots and mask 63, the same layout as the other six-slot holders.
 */
fun LotteryBoard5Plus1.copy(time: Long): LotteryBoard5Plus1 = LotteryBoard5Plus1.copy(this, null, null, null, null, null, null, time, 63)
fun LotteryBoard6Alt.copy(time: Long): LotteryBoard6Alt = LotteryBoard6Alt.copy(this, null, null, null, null, null, null, time, 63)
fun Lotto532Balls.copy(delayMillis: Long): Lotto532Balls = Lotto532Balls.copy(this, null, null, null, null, null, delayMillis, 31)
fun Lotto547Balls.copy(delayMillis: Long): Lotto547Balls = Lotto547Balls.copy(this, null, null, null, null, null, delayMillis, 31)
fun LottoAmericaBalls.copy(delay: Long): LottoAmericaBalls = LottoAmericaBalls.copy(this, null, null, null, null, null, null, delay, 63)
fun LuckyForLifeBalls.copy(delay: Long): LuckyForLifeBalls = LuckyForLifeBalls.copy(this, null, null, null, null, null, null, delay, 63)
/**
 * Eight view slots, so the mask is 255, binary 11111111.
 */
fun LuckyLinesBalls.copy(delayMillis: Long): LuckyLinesBalls = LuckyLinesBalls.copy(this, null, null, null, null, null, null, null, null, delayMillis, 255)
fun MegaMillionsDisplay.copy(delay: Long): MegaMillionsDisplay = MegaMillionsDisplay.copy(this, null, null, null, null, null, null, delay, 63)
fun SixBallCashSet.copy(time: Long): SixBallCashSet = SixBallCashSet.copy(this, null, null, null, null, null, null, time, 63)
fun SixBallDelayedPanel.copy(delayMillis: Long): SixBallDelayedPanel = SixBallDelayedPanel.copy(this, null, null, null, null, null, null, delayMillis, 63)
fun SixBallPanel.copy(timeMillis: Long): SixBallPanel = SixBallPanel.`copy$default`(this, null, null, null, null, null, null, timeMillis, 63)
fun SixBallSet9.copy(delay: Long): SixBallSet9 = SixBallSet9.copy(this, null, null, null, null, null, null, delay, 63)
fun SixBallSnapshot.copy(time: Long): SixBallSnapshot = SixBallSnapshot.copy(this, null, null, null, null, null, null, time, 63)
fun SixBallSnapshotB.copy(delayMillis: Long): SixBallSnapshotB = SixBallSnapshotB.copy(this, null, null, null, null, null, null, delayMillis, 63)
fun SixBallSnapshotC.copy(delayMillis: Long): SixBallSnapshotC = SixBallSnapshotC.copy(this, null, null, null, null, null, null, delayMillis, 63)
fun SixBallTimedPanel.copy(delayMs: Long): SixBallTimedPanel = SixBallTimedPanel.`copy$default`(this, null, null, null, null, null, null, delayMs, 63)
fun SixBallViewsA.copy(delayMillis: Long): SixBallViewsA = SixBallViewsA.`copy$default`(this, null, null, null, null, null, null, delayMillis, 63)
fun SixBallViewsB.copy(delayMs: Long): SixBallViewsB = SixBallViewsB.`copy$default`(this, null, null, null, null, null, null, delayMs, 63)
fun SixBallViewsC.copy(time: Long): SixBallViewsC = SixBallViewsC.`copy$default`(this, null, null, null, null, null, null, time, 63)
/**
 * Ten view slots, so the mask is 1023 (2^10 - 1).
 */
fun TenBallSnapshot.copy(delayMillis: Long): TenBallSnapshot = TenBallSnapshot.copy(this, null, null, null, null, null, null, null, null, null, null, delayMillis, 1023)
/**
 * Two view slots, so the mask is 3, binary 11, and the delay is the third argument after the
 * receiver.
 */
fun TwoBallDisplay.copy(delayMillis: Long): TwoBallDisplay = TwoBallDisplay.copy(this, null, null, delayMillis, 3)
fun TwoBallSet.copy(delayMillis: Long): TwoBallSet = TwoBallSet.copy(this, null, null, delayMillis, 3)
