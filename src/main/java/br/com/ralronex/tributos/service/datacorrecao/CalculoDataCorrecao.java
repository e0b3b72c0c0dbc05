/*
 * Hooks a correction-date calculation supplies: start date, fallback result and final adjustment.
 */
package br.com.ralronex.tributos.service.datacorrecao;

import java.time.LocalDate;

public interface CalculoDataCorrecao {

    void defineDataInicialParaCorrecao();

    LocalDate defaultResult();

    LocalDate ajustaDataDeCorrecaoFinal();

}
