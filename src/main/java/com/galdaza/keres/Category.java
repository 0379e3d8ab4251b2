/*
 * Holds one category's stored fields and serializes them as one semicolon-separated line, the form
 * CategoriesActivity reads and writes for its category file.
 */
package com.galdaza.keres;

class Category {

        public int id;
        public String name;
        public int percentageOne = 0;
        public int percentageTwo = 0;
        public int percentageThree = 0;
        public int percentageFour = 0;
        public boolean unlocked = false;
        public int paidVersion = 0;

        public String getName() {
            return name;
        }

        public int getPercentageThree() {
            return percentageThree;
        }

        public int getPercentageOne() {
            return percentageOne;
        }

        public int getPercentageTwo() {
            return percentageTwo;
        }

        public int getPercentageFour() {
            return percentageFour;
        }

    /**
     * The field order here must match the indexes that CategoriesActivity.loadDatabase parses;
     * unlocked is written as true or false.
     */
    public String toString() {
        return id + ";" + name + ";" + percentageOne + ";" + percentageTwo + ";" + percentageThree + ";" + percentageFour + ";" + unlocked + ";" + paidVersion;
    }

}
