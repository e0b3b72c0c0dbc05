/*
 * Holds a flat summary of a CRA file control record, filled field by field from a
 * ProtestoCraArqControle entity so its type, status, counts and error details can be passed on
 * without the entity. Lombok supplies the accessors, equals, hashCode, toString and the
 * no-argument constructor.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.protesto.ProtestoCraArqControle;
import br.com.ralronex.tributos.enums.SituacaoProcessamentoCraArquivo;
import br.com.ralronex.tributos.enums.TipoArquivoCra;

import java.time.LocalDate;
import java.time.OffsetDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ProtestoCraArqControleResumoDTO {

    private Long id;
    private TipoArquivoCra tipoArquivo;
    private String nomeArquivo;
    private LocalDate dataArquivo;
    private Integer sequencialArquivo;
    private OffsetDateTime dataHoraConsulta;
    private SituacaoProcessamentoCraArquivo situacao;
    /**
     * The counts are boxed Long values, so they stay null when the entity's values are null.
     */
    private Long quantidadeTransacoes;
    private Long quantidadeErros;
    private Boolean falhaArquivo;
    private String mensagemErro;

    /**
     * Calls each getter eagerly, so a null controle throws NullPointerException on the first call.
     */
    public ProtestoCraArqControleResumoDTO(ProtestoCraArqControle controle) {
        this.id = controle.getId();
        this.tipoArquivo = controle.getTipoArquivo();
        this.nomeArquivo = controle.getNomeArquivo();
        this.dataArquivo = controle.getDataArquivo();
        this.sequencialArquivo = controle.getSequencialArquivo();
        this.dataHoraConsulta = controle.getDataHoraConsulta();
        this.situacao = controle.getSituacao();
        this.quantidadeTransacoes = controle.getQuantidadeTransacoes();
        this.quantidadeErros = controle.getQuantidadeErros();
        this.falhaArquivo = controle.getFalhaArquivo();
        this.mensagemErro = controle.getMensagemErro();
    }

}
