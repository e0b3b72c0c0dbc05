/*
 * Request data for generating a communication: dates, user, notification type, description and
 * dynamic-field filters. Lombok @Data supplies getters, setters, equals, hashCode and toString,
 * and nothing in the class validates any field.
 */
package br.com.ralronex.tributos.dto.comunicado;

import br.com.ralronex.tributos.calculo.dto.CalculoGeracaoLoteFiltroDTO;
import br.com.ralronex.tributos.domain.TipoNotificacaoComunicado;
import br.com.ralronex.tributos.enums.comunicado.TipoComunicadoGeracaoManual;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;

@Data
public class GerarComunicadoRequest {
    private LocalDate dataGeracao;
    private LocalDate dataValidade;
    private String usuario;
    private TipoNotificacaoComunicado tipoNotificacao;
    private String descricao;
    private Long vinculoProprietario;
    /**
     * Nothing here creates or checks this list, so it can be null or empty.
     */
    private List<CalculoGeracaoLoteFiltroDTO> filtrosCamposDinamicos;
    private TipoComunicadoGeracaoManual tipoComunicadoGeracaoManual;
}
