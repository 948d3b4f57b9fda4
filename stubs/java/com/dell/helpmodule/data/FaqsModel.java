// Stand-in for Dell's help module library (com.dell.helpmodule, not on any public registry): one FAQ entry.
package com.dell.helpmodule.data;

public class FaqsModel {

    private final String question;
    private final String answer;

    public FaqsModel(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
