package com.TallaRen.utils;

import java.util.List;
import java.util.Random;

/**
 * Names given to newly created Steves; a name is picked at random, so two Steves may share one.
 */
public class NameManager {

    /**
     * The generator is unseeded, so the picks differ from run to run.
     */
    private static final Random RANDOM = new Random();

    private static final List<String> NAMES = List.of(
            "Alan", "Anna", "Ben", "Clara", "Daniel", "Eva", "Felix", "Grace",
            "Henry", "Iris", "Jack", "Julia", "Leo", "Lily", "Martin", "Mia",
            "Nora", "Oscar", "Paul", "Rosa", "Sam", "Sophie", "Tom", "Vera"
    );

    public static String getRandomName() {
        // Each of the 24 names is equally likely on every call, whatever was picked before.
        return NAMES.get(RANDOM.nextInt(NAMES.size()));
    }
}
