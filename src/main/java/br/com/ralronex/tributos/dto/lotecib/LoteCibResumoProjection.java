/*
 * Read-only row shape for a batch summary query, consumed by LoteCibResumoDTO.from(projection);
 * situacao arrives as text and is converted to the enum there.
 */
package br.com.ralronex.tributos.dto.lotecib;

import java.time.LocalDate;

public interface LoteCibResumoProjection {

    Long getId();

    String getFiltro();

    LocalDate getDataSimulacao();

    String getUsuarioSimulacao();

    LocalDate getDataExclusao();

    String getUsuarioExclusao();

    String getSituacao();

    Long getQtdeItens();

    Long getQtdeAptos();

    Long getQtdePendentes();

    Long getQtdeEnviados();

    Long getQtdeErroEnvio();

    LocalDate getDataEnvio();

    String getUsuarioEnvio();

}
