/*
 * Converts a Projeto entity into a flat Lombok data holder. The static from method is its only
 * logic and fills every field in one builder chain. It copies the parts of the composite key and
 * the scalar values. Nested references become their own DTOs through each DTO's from method, or
 * null when the entity has none. The four child collections are mapped into new lists, with debits
 * flattened to one entry per installment.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.projeto.Projeto;
import br.com.ralronex.tributos.domain.projeto.ProjetoDebito;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ProjetoDTO {

    /**
     * This field and the next two are read from the parts of the entity's composite id, so
     * together they identify the project.
     */
    private Long entidade;

    private Long exercicio;

    private Long projeto;

    /**
     * Null when the project has no CadastroGeral, since the Optional chain falls back to null
     * rather than throwing.
     */
    private Long tipoCadastro;

    private Long cadastroGeral;

    /**
     * Like tipoCadastro and cadastroGeral, taken from the same CadastroGeral reference and null
     * under the same condition.
     */
    private Long idCadastro;

    private ProjetoPessoaDTO contribuinte;

    /**
     * Filled from the entity's getNumeroProcessoEfetivo, not from a plain process field;
     * exercicioProtocolo and tipoProcesso use the matching Efetivo getters.
     */
    private Long processo;

    private Long exercicioProtocolo;

    private Long tipoProcesso;

    /**
     * The exemption process fields come from separate entity getters and are independent of the
     * effective process fields above.
     */
    private Long processoIsencao;

    private Long exercicioProtocoloIsencao;

    private Long tipoProcessoIsencao;

    private TipoProjetoDTO tipoProjeto;

    private String art;

    private String rrt;

    private SituacaoProjetoDTO situacao;

    private ProjetoSubstituidoDTO substituido;

    private ProjetoIsencaoDTO isencao;

    private BigDecimal area;

    private TipoVinculoProjetoDTO tipoVinculo;

    private ProjetoPessoaDTO responsavel;

    private String nomeObra;

    private List<ProjetoItemDTO> itens;

    private List<ProjetoResponsavelDTO> responsaveis;

    private List<ProjetoObservacaoDTO> observacoes;

    /**
     * Holds one entry per installment rather than one per debit, and each entry carries the id of
     * the debit it belongs to.
     */
    private List<ProjetoDebitoParcelaDTO> debitos;

    /**
     * Copied from the entity's getValorTotalDebitos, not summed here from the debitos list.
     */
    private BigDecimal totalDebitos;

    private String complemento;

    private String processoSei;

    private String codigoPrancha;

    private String codigoPgd;

    /**
     * Primitive boolean, so a builder that never sets it yields false; the same holds for
     * imunidade and prodem.
     */
    private boolean contabilizacaoObra;

    private boolean imunidade;

    private boolean prodem;

    private LocalDate data;

    private String especificacao;

    /**
     * The projeto argument and its id must be non-null. The four collections are streamed without
     * null checks, so the entity must supply lists, which may be empty.
     */
    public static ProjetoDTO from(Projeto projeto) {
        // Debits are flattened in stream order. For example, debit A with 3 installments followed
        // by debit B with 2 gives 5 entries: A's three, then B's two.
        return ProjetoDTO.builder()
                .entidade(projeto.getId().getEntidade())
                .exercicio(projeto.getId().getExercicio())
                .projeto(projeto.getId().getProjeto())
                .tipoCadastro(Optional.ofNullable(projeto.getCadastroGeral())
                        .map(CadastroGeral::getTipoCadastro)
                        .map(TipoCadastro::getValue)
                        .orElse(null))
                .cadastroGeral(Optional.ofNullable(projeto.getCadastroGeral())
                        .map(CadastroGeral::getCadastroGeral)
                        .orElse(null))
                .idCadastro(Optional.ofNullable(projeto.getCadastroGeral())
                        .map(CadastroGeral::getId)
                        .orElse(null))
                .contribuinte(Optional.ofNullable(projeto.getPessoa())
                        .map(ProjetoPessoaDTO::from)
                        .orElse(null))
                .processo(projeto.getNumeroProcessoEfetivo())
                .exercicioProtocolo(projeto.getExercicioProcessoEfetivo())
                .tipoProcesso(projeto.getTipoProcessoEfetivo())
                .processoIsencao(projeto.getIdProcessoIsencao())
                .exercicioProtocoloIsencao(projeto.getExercicioProtocoloIsencao())
                .tipoProcessoIsencao(projeto.getTipoProcessoIsencao())
                .tipoProjeto(Optional.ofNullable(projeto.getTipoProjeto())
                        .map(TipoProjetoDTO::from)
                        .orElse(null))
                .art(projeto.getArt())
                .rrt(projeto.getRrt())
                .situacao(Optional.ofNullable(projeto.getSituacao())
                        .map(SituacaoProjetoDTO::from)
                        .orElse(null))
                .substituido(Optional.ofNullable(projeto.getProjetoSubstituido())
                        .map(ProjetoSubstituidoDTO::from)
                        .orElse(null))
                .isencao(Optional.ofNullable(projeto.getIsencao())
                        .map(ProjetoIsencaoDTO::from)
                        .orElse(null))
                .area(projeto.getArea())
                .tipoVinculo(Optional.ofNullable(projeto.getTipoVinculo())
                        .map(TipoVinculoProjetoDTO::from)
                        .orElse(null))
                .responsavel(Optional.ofNullable(projeto.getResponsavel())
                        .map(ProjetoPessoaDTO::from)
                        .orElse(null))
                .nomeObra(projeto.getNomeObra())
                .itens(projeto.getItens().stream()
                        .map(ProjetoItemDTO::from)
                        .collect(Collectors.toList()))
                .responsaveis(projeto.getResponsaveis().stream()
                        .map(ProjetoResponsavelDTO::from)
                        .collect(Collectors.toList()))
                .observacoes(projeto.getObservacoes().stream()
                        .map(ProjetoObservacaoDTO::from)
                        .collect(Collectors.toList()))
                .debitos(projeto.getDebitos().stream()
                        .map(ProjetoDebito::getDebito)
                        .flatMap(debito -> debito.getParcelas().stream()
                        .map(parcela -> ProjetoDebitoParcelaDTO.from(debito.getId(), parcela)))
                        .collect(Collectors.toList()))
                .totalDebitos(projeto.getValorTotalDebitos())
                .complemento(projeto.getComplemento())
                .processoSei(projeto.getProcessoSei())
                .codigoPrancha(projeto.getCodigoPrancha())
                .codigoPgd(projeto.getCodigoPgd())
                .contabilizacaoObra(projeto.getContabilizacaoObra())
                .imunidade(projeto.getImunidade())
                .prodem(projeto.getProdem())
                .data(projeto.getData())
                .especificacao(projeto.getEspecificacao())
                .build();
    }
}
