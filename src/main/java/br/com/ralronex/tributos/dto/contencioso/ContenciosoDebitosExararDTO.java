/*
 * Builds a serializable snapshot of a Contencioso entity through the static factory of, which
 * copies its scalar fields, turns its situation enums into their string values and maps its debts
 * and acts into lists. Several fields, such as data, processo, usuario, parecer and motivoParecer,
 * are left null by of and rely on setters. The detailed situation is worked out on read from the
 * stored situacao code, so it only has meaning after of or setSituacao has filled that code.
 */
package br.com.ralronex.tributos.dto.contencioso;

import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.ContenciosoAto;
import br.com.ralronex.tributos.domain.ContenciosoSituacaoEnum;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.SituacaoContenciosoDebito;
import br.com.ralronex.tributos.domain.contencioso.Parecerista;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * Lombok generates accessors, equals and hashCode only for members without an explicit one, so the
 * hand-written getSituacaoDetalhada replaces the generated getter and the situacaoDetalhada field
 * is never returned by it.
 */
@Data
public class ContenciosoDebitosExararDTO implements Serializable {

    private Long id;
    private Long contenciosoId;
    private Long entidade;
    private Long exercicio;
    private LocalDate data;
    private Long instancia;
    /**
     * Jackson leaves out these three CadastroGeral properties whenever this DTO is read or
     * written.
     */
    @JsonIgnoreProperties({"cmcResponsavel", "cadastrosEnglobados", "cadastroEnglobadoOrigem"})
    private CadastroGeral cadastroGeral;
    private String situacao;
    private String situacaoDetalhada;
    private Parecerista parecerista;
    private String observacao;
    private String observacaoSegundaInstancia;
    private String processoSeiSegundaInstancia;
    private String situacaoContencioso;
    private ContenciosoProcessoProtocoloDTO processo;
    private ContenciosoProcessoProtocoloDTO processoSegundaInstancia;
    private List<ContenciosoDebitoDTO> debitos;
    private TipoContenciosoResponseDTO tipoContencioso;
    private String usuario;
    private SituacaoContenciosoDebito parecer;
    private LocalDate dataCancelamento;
    private MotivoDeducao motivoDeducao;
    private String motivoParecer;
    private List<Ato> contenciosoAtos;

    public static ContenciosoDebitosExararDTO of(Contencioso contencioso) {
        ContenciosoDebitosExararDTO dto = new ContenciosoDebitosExararDTO();

        dto.setId(contencioso.getId());
        dto.setContenciosoId(contencioso.getContenciosoId());
        dto.setEntidade(contencioso.getEntidade());
        dto.setExercicio(contencioso.getExercicio());
        dto.setInstancia(contencioso.getInstancia());
        dto.setObservacao(contencioso.getObservacao());
        dto.setTipoContencioso(TipoContenciosoResponseDTO.of(contencioso.getTipoContencioso()));
        dto.setParecerista(contencioso.getParecerista());
        dto.setCadastroGeral(contencioso.getCadastroGeral());
        dto.setObservacaoSegundaInstancia(contencioso.getObservacaoSegundaInstancia());
        dto.setProcessoSeiSegundaInstancia(contencioso.getProcessoSeiSegundaInstancia());
        // A null situation is skipped, so situacao stays null rather than causing a
        // NullPointerException; otherwise its string value is kept.
        Optional.ofNullable(contencioso.getSituacao()).ifPresent(situacao -> {
            dto.setSituacao(situacao.getValue());
        });
        Optional.ofNullable(contencioso.getSituacaoContencioso()).ifPresent(situacaoContencioso -> {
            dto.setSituacaoContencioso(situacaoContencioso.getValue());
        });
        // Both collections must be non-null on the entity, since streaming a null list throws; an
        // empty list gives an empty list.
        dto.setDebitos(contencioso.getDebitos().stream().map(ContenciosoDebitoDTO::of).collect(Collectors.toList()));
        // Keeps only the fundamento legal Ato of each ContenciosoAto, in list order.
        dto.setContenciosoAtos(contencioso.getContenciosoAtos().stream().map(ContenciosoAto::getFundamentoLegal).collect(Collectors.toList()));
        return dto;
    }

    // Description derived from the situacao code; empty when the code is unknown
    public String getSituacaoDetalhada() {
        return Optional.ofNullable(ContenciosoSituacaoEnum.fromValue(situacao)).map(ContenciosoSituacaoEnum::getDescricao).orElse("");
    }

}
