/*
 * Declares a bulk insert of pending cancellation items that returns the number of rows inserted.
 */
package br.com.ralronex.tributos.repository;

import java.util.Collection;

public interface CancelamentoBoletoItemCustomRepository {

    int inserirItensPendentes(Long idCancelamento, Collection<Long> idsBoletos);
}
