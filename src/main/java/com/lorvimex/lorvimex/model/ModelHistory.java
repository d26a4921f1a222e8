/*
 * Plain holder for one bet record, with every field a String. Only digit, amount, is_win,
 * bazar_type, bet_date, bazar and game have getters, and these are the fields HistoryAdapter
 * displays. The other seven fields, bet_id, id, open_time, close_time, status, created_date and
 * game_id, can be set but not read back through this class.
 */
package com.lorvimex.lorvimex.model;

public class ModelHistory {
    /**
     * No defaults are assigned, so a field left unset stays null, and HistoryAdapter then prints
     * null in that row.
     */
    private String digit, amount, is_win, bazar_type, bet_date, bet_id, id, bazar, open_time, close_time, status, created_date, game, game_id;

    public String getDigit() {
        return digit;
    }

    public void setDigit(String digit) {
        this.digit = digit;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * is_win is kept as text, so callers compare strings such as 1 or 0 rather than a boolean.
     */
    public String getIs_win() {
        return is_win;
    }

    public void setIs_win(String is_win) {
        this.is_win = is_win;
    }

    public String getBazar_type() {
        return bazar_type;
    }

    public void setBazar_type(String bazar_type) {
        this.bazar_type = bazar_type;
    }

    public String getBet_date() {
        return bet_date;
    }

    public void setBet_date(String bet_date) {
        this.bet_date = bet_date;
    }

    public void setBet_id(String bet_id) {
        this.bet_id = bet_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBazar() {
        return bazar;
    }

    public void setBazar(String bazar) {
        this.bazar = bazar;
    }

    public void setOpen_time(String open_time) {
        this.open_time = open_time;
    }

    public void setClose_time(String close_time) {
        this.close_time = close_time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }
}
