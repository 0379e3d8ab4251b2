/*
 * Holds one vocabulary word: its id and category, the English and hidatsa text, image and sound
 * addresses, and for each of the four activities a mistake count, a correct flag and a re-use
 * flag, plus the time and created values. Identity rests on id alone, so two records with the same
 * id are equal and hash alike in maps and sets.
 */
package com.galdaza.keres;

class Word {
    public int id, categoryId;
    public String english, hidatsa, imageAddress, soundAddress;
    public int learningMistakes = 0, practisingMistakes = 0, listeningMistakes = 0, spellingMistakes = 0;
    /**
     * In WritingReviewingActivity, a word whose time is 0 is never picked for review and is only
     * kept for lookups.
     */
    public long time = 0, created = 0;
    public boolean learningCorrect = false, practisingCorrect = false,listeningCorrect = false, spellingCorrect = false,
            learningReUse = false, practisingReUse = false, listeningReUse = false, spellingReUse = false;

    public String getEnglish(){
        return this.english;
    }

    public String getHidatsa(){
        return this.hidatsa;
    }

    public String getImageAddress(){
        return this.imageAddress;
    }

    public String getSoundAddress(){
        return this.soundAddress;
    }

    public int getLearningMistakes(){
        return this.learningMistakes;
    }

    public int getId(){
        return this.id;
    }

    // semicolon-separated line in the same field order the word databases are read in
    @Override
    public String toString() {
        return id + ";" + categoryId + ";" + english + ";" + hidatsa + ";" + imageAddress + ";"
                    + soundAddress + ";" + learningMistakes + ";"
                + practisingMistakes + ";" + listeningMistakes + ";" + spellingMistakes + ";"
                + learningReUse + ";" + practisingReUse + ";" + listeningReUse + ";" + spellingReUse
                + ";" + learningCorrect + ";" + practisingCorrect + ";" + listeningCorrect + ";" + spellingCorrect + ";"
                + time + ";" + created;
    }

    /**
     * Same field order as toString but without imageAddress and soundAddress, so it yields 18
     * fields instead of 20.
     */
    public String toStringWithoutAddresses(){
        return id + ";" + categoryId + ";" + english + ";" + hidatsa + ";" + learningMistakes + ";"
                + practisingMistakes + ";" + listeningMistakes + ";" + spellingMistakes + ";" +
                learningReUse + ";" + practisingReUse + ";" + listeningReUse + ";" + spellingReUse + ";" +
                learningCorrect + ";" + practisingCorrect + ";" + listeningCorrect + ";" + spellingCorrect + ";"
                + time + ";" +  created;
    }

    public int getCategoryId(){
        return this.categoryId;
    }


    @Override
    public boolean equals(Object other){
        // Only ids are compared; two words with different text but the same id are equal.
        return (other instanceof Word) && (this.id == ((Word) other).id);
    }

    @Override
    public int hashCode(){
        // Derived from id alone, so it agrees with equals: ids 3 and 3 both hash to 21.
        return this.id * 7;
    }

    public void setLearningCorrect(boolean correct){
        this.learningCorrect = correct;
    }
}
