/*
 * Copies the control record of one CRA file, covering its identity, processing status, counts and
 * error details, into a plain data object with Lombok-generated accessors, equals and hashCode.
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
public class ProtestoCraArqControleDTO {

    private Long id;

    private TipoArquivoCra tipoArquivo;

    private String nomeArquivo;

    private LocalDate dataArquivo;

    private Integer sequencialArquivo;

    private OffsetDateTime dataHoraConsulta;

    private String xmlRetorno;

    private SituacaoProcessamentoCraArquivo situacao;

    private Long quantidadeTransacoes;

    private Long quantidadeErros;

    private Boolean falhaArquivo;

    private String mensagemErro;

    /**
     * Each field is copied directly with no conversion, so nulls in the record pass through
     * unchanged; a null controle throws NullPointerException at the first getter call.
     */
    public ProtestoCraArqControleDTO(ProtestoCraArqControle controle) {
        this.id = controle.getId();
        this.tipoArquivo = controle.getTipoArquivo();
        this.nomeArquivo = controle.getNomeArquivo();
        this.dataArquivo = controle.getDataArquivo();
        this.sequencialArquivo = controle.getSequencialArquivo();
        this.dataHoraConsulta = controle.getDataHoraConsulta();
        this.xmlRetorno = controle.getXmlRetorno();
        this.situacao = controle.getSituacao();
        this.quantidadeTransacoes = controle.getQuantidadeTransacoes();
        this.quantidadeErros = controle.getQuantidadeErros();
        this.falhaArquivo = controle.getFalhaArquivo();
        this.mensagemErro = controle.getMensagemErro();
    }

}
