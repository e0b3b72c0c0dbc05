/*
 * Specializes the default rule for the single CNPJ held in CNPJ_MARINGA and reports index 1,
 * against the default's 0. It blocks the discount only for the divida equal to
 * DIVIDA_ALIENACAO_BENS_IMOVEIS, and then only when the tributo is not in RECEITAS_BLOQUEADAS.
 */
package br.com.ralronex.tributos.service.regrabloqueio;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class RegraBloqueioMaringa extends RegraBloqueioPadrao {

    private static final String CNPJ_MARINGA = "76282656000106";
    private static final Long DIVIDA_ALIENACAO_BENS_IMOVEIS = 19L;
    private static final String RECEITA_JFAIC = "JFAIC";
    private static final String RECEITA_JF = "JF";
    private static final String RECEITA_JF9 = "JF9";
    private static final String RECEITA_JFALC = "JFALC";
    private static final String RECEITA_JFAI = "JFAI";
    private static List<String> RECEITAS_BLOQUEADAS = List.of(
        RECEITA_JFAIC,
        RECEITA_JF,
        RECEITA_JF9,
        RECEITA_JFALC,
        RECEITA_JFAI
    );

    @Override
    public Integer getIndex() {
        return 1;
    }

    @Override
    public Boolean accept(String cnpj) {
        return CNPJ_MARINGA.equals(cnpj);
    }

    @Override
    public Boolean bloqueiaDesconto(Long divida, String tributo) {
        // Example: divida 19 with tributo JF gives false, while divida 19 with any code outside
        // the list gives true. A null divida makes compareTo throw NullPointerException. With
        // divida 19, a null tributo makes List.of's contains throw as well.
        return DIVIDA_ALIENACAO_BENS_IMOVEIS.compareTo(divida) == 0
            && !RECEITAS_BLOQUEADAS.contains(tributo);
    }
}
