package com.brabemex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void helpCommandAnswersInEnglish() {
        String help = TestHost.text("brabemex help");
        assertTrue(help.contains("/brabemex"), help);
    }
}
