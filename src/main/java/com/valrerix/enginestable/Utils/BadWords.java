/*
 * Holds the word lists used by BadWordFilter: the Portuguese and English words to censor and the
 * positive words that replace them, plus helpers that pick a random replacement. The censor lists
 * become lookup keys and set the filter's longest scan length; the positive lists are read at each
 * replacement.
 */
package com.valrerix.enginestable.Utils;

import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;

public abstract class BadWords {

    /**
     * Matched against text reduced to lowercase a-z with no spaces, so entries should be written
     * that way. Every substring is checked, so an entry also matches inside longer words, and
     * nested entries such as "foda" in "fodase" both match.
     */
    public static String[] PT_BW = {
            "porno",
            "gay",
            "otario",
            "merda",
            "horrivel",
            "lixo",
            "bosta",
            "bunda",
            "fresco",
            "piranha",
            "caralho",
            "carai",
            "babaca",
            "filhadaputa",
            "puta",
            "foda",
            "porra",
            "bicha",
            "buceta",
            "cagar",
            "fodase",
            "fodasse",
            "fodaçe",
            "foder",
            "veado",
            "viado",
            "baitola",
            "bixa",
            "bissa",
            "boazuda",
            "gostosa",
            "boceta",
            "bosseta",
            "bossetta",
            "bocetta",
            "boquete",
            "bolcat",
            "brioco",
            "bolagato",
            "burro",
            "burra",
            "cagão",
            "chereca",
            "canalha",
            "chifrudo",
            "chifruda",
            "corno",
            "corna",
            "chupado",
            "chupao",
            "chupão",
            "cornudo",
            "cornuda",
            "culhão",
            "culhao",
            "cuzudo",
            "debil",
            "debiloide",
            "escroto",
            "escrota",
            "estupido",
            "estupida",
            "fedida",
            "fedido",
            "fedorenta",
            "fedorento",
            "feiozo",
            "feioza",
            "feioso",
            "feiosa",
            "fudendo",
            "fudeno",
            "gonorrea",
            "gonorreia",
            "gonorea",
            "gonoreia",
            "imbecil",
            "iscroto",
            "iscrota",
            "ladrão",
            "ladrao",
            "ladrona",
            "ladrono",
            "masturbar",
            "gozar",
            "gozei",
            "gosar",
            "mocreia",
            "nojento",
            "nojenta",
            "pau",
            "perereca",
            "punheta",
            "rola",
            "sifilis",
            "siririca",
            "trocha",
            "troxa",
            "pica",
            "xerereca",
            "xota",
            "xana",
            "viadisse",
            "viadice",
            "viadiçe",
            "viadise",
            "chupa",
            "chupe",
            "xupa",
            "xupe",
            "xereca",
            "fuder"
    };

    /**
     * Passed as the replacement argument of String.replaceAll, so an entry holding $ or \ would be
     * read as a group reference or escape; spaces are fine.
     */
    public static String[] PT_GW = {
            "perfeito",
            "lindo",
            "incrivel",
            "mamão com açucar",
            "de mais",
            "maravilhoso",
            "legal",
            "daora",
            "show de bola"
    };

    /**
     * Same matching rules as PT_BW; each entry's length also counts toward the filter's scan
     * length.
     */
    public static String[] EN_BW = {
            "porn", "tits", "fuck", "asshole", "fatherfucker", "effing", "arse", "bastard", "bitch", "bollocks",
            "brotherfucker", "bugger", "bullshit", "childfucker", "christonabike", "christonacracker", "cocksucker",
            "crap", "cunt", "frigger", "goddamn", "godsdamn", "holyshit", "horseshit", "motherfucker", "nigga",
            "piss", "prick", "shit", "sisterfucker", "slut", "sonofabitch", "sonofawhore", "twat", "dick"

    };

    /**
     * Same replacement rules as PT_GW.
     */
    public static String[] EN_GW = {
            "nice",
            "good",
            "wonderful",
            "beautiful",
            "handsome",
            "pretty",
            "funny",
            "amazing"
    };

    /**
     * Asks RandomF.intRange for a number between the first and last valid index of PT_GW and
     * returns that entry.
     */
    public static String pickRandomPTGW(){
        return PT_GW[RandomF.intRange(0,PT_GW.length-1)];
    }

    /**
     * Same as pickRandomPTGW, over EN_GW.
     */
    public static String pickRandomENGW(){
        return EN_GW[RandomF.intRange(0,EN_GW.length-1)];
    }

}
