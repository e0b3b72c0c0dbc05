/*
 * Flattens one ProtestoRemessa entity into a mutable summary object and attaches separately built
 * lists of item DTOs and restrictive-observation DTOs. The remessa fields come from the entity,
 * but the two lists are never derived from it and must be supplied by the caller. Lombok generates
 * accessors, equals, hashCode and toString, all of which include both lists.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.protesto.ProtestoRemessa;
import br.com.ralronex.tributos.enums.SituacaoProtestoTipoRemessa;
import br.com.ralronex.tributos.enums.SituacaoRemessaProtesto;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The no-argument constructor leaves every field null, so frameworks can create the object and
 * fill it through setters.
 */
@Data
@NoArgsConstructor
public class ProtestoRemessaResumoDTO {
    private Long id;
    private Long exercicio;
    private String usuario;
    private SituacaoProtestoTipoRemessa tipoRemessa;
    /**
     * Each arqenv field and each arqrec field is copied from the entity getter of the same name,
     * with no conversion.
     */
    private LocalDate arqenvData;
    private String arqenvUsuario;
    private String arqenvArquivonome;
    private UUID arqenvIdArquivo;
    private UUID arqrecIdArquivo;
    private LocalDate arqrecData;
    private String arqrecUsuario;
    private String arqrecArquivonome;
    private UUID idAllTermosRemessaArquivoS3;
    private SituacaoRemessaProtesto situacaoRemessa;
    private LocalDate dataCancelamento;
    private String usuarioCancelamento;
    private String motivoCancelamento;
    /**
     * This holds the same list reference the caller passed, so later changes to that list show up
     * here.
     */
    private List<ProtestoRemessaItemDTO> itens;
    private List<ObservacaoRestritivaDTO> observacoes;

    /**
     * A null protestoRemessa throws NullPointerException at the first getter call; null lists are
     * accepted and stored as null.
     */
    public ProtestoRemessaResumoDTO(ProtestoRemessa protestoRemessa, List<ProtestoRemessaItemDTO>  protestoRemessaItens, List<ObservacaoRestritivaDTO>  observacoes) {
        this.id = protestoRemessa.getId();
        this.exercicio = protestoRemessa.getExercicio();
        this.usuario = protestoRemessa.getUsuario();
        this.tipoRemessa = protestoRemessa.getTipoRemessa();
        this.arqenvData = protestoRemessa.getArqenvData();
        this.arqenvUsuario = protestoRemessa.getArqenvUsuario();
        this.arqenvArquivonome = protestoRemessa.getArqenvArquivonome();
        this.arqenvIdArquivo = protestoRemessa.getArqenvIdArquivo();
        this.arqrecIdArquivo = protestoRemessa.getArqrecIdArquivo();
        this.arqrecData = protestoRemessa.getArqrecData();
        this.arqrecUsuario = protestoRemessa.getArqrecUsuario();
        this.arqrecArquivonome = protestoRemessa.getArqrecArquivonome();
        this.idAllTermosRemessaArquivoS3 = protestoRemessa.getIdAllTermosRemessaArquivoS3();
        this.situacaoRemessa = protestoRemessa.getSituacaoRemessa();
        this.dataCancelamento = protestoRemessa.getDataCancelamento();
        this.usuarioCancelamento = protestoRemessa.getUsuarioCancelamento();
        this.motivoCancelamento = protestoRemessa.getMotivoCancelamento();
        this.itens = protestoRemessaItens;
        this.observacoes = observacoes;
    }

}
