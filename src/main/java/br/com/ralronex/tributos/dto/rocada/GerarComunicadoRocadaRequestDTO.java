/*
 * Carries the entity, exercise, rocada id, notification type and vinculo chosen for generating a
 * rocada comunicado.
 */
package br.com.ralronex.tributos.dto.rocada;

import br.com.ralronex.tributos.domain.TipoNotificacaoComunicado;
import br.com.ralronex.tributos.domain.Vinculo;

import lombok.Data;

@Data
public class GerarComunicadoRocadaRequestDTO {
    private Long entidade;
    private Long exercicio;
    private Long idRocada;
    private TipoNotificacaoComunicado tipoNotificacao;
    private Vinculo vinculo;
}
