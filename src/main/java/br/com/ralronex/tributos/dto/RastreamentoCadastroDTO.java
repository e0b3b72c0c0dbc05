/*
 * Turns flat owner rows into one record per registration, rates each record's debts for a debt
 * certificate, and combines those ratings across records and the registrations linked through
 * their owners. agruparPorCadastro builds the records and copies header fields from each group's
 * first row. calculaSituacaoDebitos must run after debitos is filled, because tipoCertidaoDebitos
 * stays null until then, and the static getTipoCertidaoDebitos and certidaoPositivaDebitoCadastro
 * read that field. Lombok equality covers only id, so a HashSet of these records drops any record
 * whose id is already present.
 */
package br.com.ralronex.tributos.dto;

import static java.lang.Boolean.FALSE;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoCertidaoDebitos;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.logging.log4j.util.Strings;

@NoArgsConstructor
@Data
@ToString
@EqualsAndHashCode(exclude = {"idCadastro", "tipoCadastro", "cadastroGeral", "pessoa", "cpfCnpj",
        "situacao", "encerramento", "tipoCertidaoDebitos", "tipoLogradouro", "logradouro", "numero",
        "bairro", "cidade", "unidadeFederacao", "recursoAdministrativo", "possuiCorresponsavelPrincipal",
        "situacaoSGO", "principal", "vinculoDescricao", "nome", "tipoPessoa", "inscricaoCadastral",
        "convencaoCondominio", "situacaoWebIss", "debitos", "proprietarios"})
public class RastreamentoCadastroDTO implements DatasetRecord {
    private Long idCadastro;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long pessoa;
    private String cpfCnpj;
    // Holds the grouping key in agruparPorCadastro, so it always equals idCadastro for records
    // built there.
    private Long id;
    private String situacao;
    private Boolean encerramento;
    private TipoCertidaoDebitos tipoCertidaoDebitos;
    private String tipoLogradouro;
    private String logradouro;
    private String numero;
    private String bairro;
    private String cidade;
    private String unidadeFederacao;
    private Boolean recursoAdministrativo;
    private Boolean possuiCorresponsavelPrincipal;
    private String situacaoSGO;
    private Boolean principal;
    private String vinculoDescricao;
    private String nome;
    private String tipoPessoa;
    private String inscricaoCadastral;
    private Boolean convencaoCondominio;
    private String situacaoWebIss;
    // Hidden from JSON; callers see only the values derived from it, such as
    // getRecursoAdministrativo and getSituacaoDebitos.
    @JsonIgnore
    private List<RastreamentoDebitoDTO> debitos;
    // Serialized through getSortedProprietarios under the same JSON name, so the output order is
    // stable.
    @JsonIgnore
    private Set<RastreamentoProprietarioDTO> proprietarios;

    // Matched against a debt's parcela to find the down payment of an installment plan.
    private static final Long PRIMEIRA_PARCELA = 1L;

    // Collectors.groupingBy throws NullPointerException when any row has a null idCadastro. An
    // empty input gives an empty set. Each group holds at least one row, so get(0) is always
    // valid.
    public static Set<RastreamentoCadastroDTO> agruparPorCadastro(List<RastreamentoProprietarioDTO> proprietarios) {
        Map<Long, List<RastreamentoProprietarioDTO>> proprietariosAgrupados =
                proprietarios.stream().collect(Collectors.groupingBy(RastreamentoProprietarioDTO::getIdCadastro));

        Set<RastreamentoCadastroDTO> cadastros = new HashSet<>();
        proprietariosAgrupados.forEach((id, listProprietarios) -> {
            RastreamentoCadastroDTO cadastro = new RastreamentoCadastroDTO();
            cadastro.setId(id);
            cadastro.setIdCadastro(listProprietarios.get(0).getIdCadastro());
            cadastro.setTipoCadastro(listProprietarios.get(0).getTipoCadastro());
            cadastro.setCadastroGeral(listProprietarios.get(0).getCadastroGeral());
            cadastro.setSituacao(listProprietarios.get(0).getSituacao());
            cadastro.setPessoa(listProprietarios.get(0).getPessoa());
            cadastro.setCpfCnpj(listProprietarios.get(0).getCpfCnpj());
            // Every row of the group becomes an owner, while the header fields above and below
            // come from the first row only.
            cadastro.setProprietarios(listProprietarios.stream().collect(Collectors.toSet()));
            cadastro.setTipoLogradouro(listProprietarios.get(0).getTipoLogradouro());
            cadastro.setLogradouro(listProprietarios.get(0).getLogradouro());
            cadastro.setNumero(listProprietarios.get(0).getNumero());
            cadastro.setBairro(listProprietarios.get(0).getBairro());
            cadastro.setCidade(listProprietarios.get(0).getCidade());
            cadastro.setUnidadeFederacao(listProprietarios.get(0).getUnidadeFederacao());
            cadastro.setPrincipal(listProprietarios.get(0).getPrincipal());
            cadastro.setVinculoDescricao(listProprietarios.get(0).getVinculoDescricao());
            cadastro.setNome(listProprietarios.get(0).getNome());
            cadastro.setTipoPessoa(listProprietarios.get(0).getTipoPessoa());
            cadastro.setInscricaoCadastral(listProprietarios.get(0).getInscricaoCadastral());
            cadastro.setConvencaoCondominio(listProprietarios.get(0).getConvencaoCondominio());

            cadastros.add(cadastro);
        });
        return cadastros;
    }

    // Ignores the stored flag and returns true when any debt is under administrative appeal; it
    // returns false when debitos is null or empty.
    public Boolean getRecursoAdministrativo() {
        if (isNull(debitos) || debitos.isEmpty()) {
            return FALSE;
        }

        return debitos.stream().anyMatch(RastreamentoDebitoDTO::getRecursoAdministrativo);
    }

    // Returns the stored flag, unlike getRecursoAdministrativo which derives it from the debts
    public Boolean isRecursoAdministrativo() {
        return recursoAdministrativo;
    }

    // Ranks POSITIVA above POSITIVA_EFEITO_NEGATIVA above NEGATIVA and returns the worst rating
    // found in the given records or in the registrations linked one level down through their
    // owners. For example, a NEGATIVA record whose owner links a POSITIVA_EFEITO_NEGATIVA
    // registration yields POSITIVA_EFEITO_NEGATIVA. An empty set yields NEGATIVA, and a linked
    // record that was never calculated contributes a null that matches nothing.
    public static TipoCertidaoDebitos getTipoCertidaoDebitos(Set<RastreamentoCadastroDTO> cadastros) {
        Set<TipoCertidaoDebitos> tiposCertidaoCadastrosVinculados = cadastros.stream()
                .filter(op -> nonNull(op.getProprietarios()))
                .map(RastreamentoCadastroDTO::getProprietarios)
                .flatMap(Collection::stream)
                .filter(op -> nonNull(op.getCadastrosVinculados()))
                .map(RastreamentoProprietarioDTO::getCadastrosVinculados)
                .flatMap(Collection::stream)
                .map(RastreamentoCadastroDTO::getTipoCertidaoDebitos)
                .collect(Collectors.toSet());

        if (cadastros.stream().map(RastreamentoCadastroDTO::getTipoCertidaoDebitos)
                .anyMatch(TipoCertidaoDebitos.POSITIVA::equals)
                || tiposCertidaoCadastrosVinculados.stream().anyMatch(TipoCertidaoDebitos.POSITIVA::equals)) {
            return TipoCertidaoDebitos.POSITIVA;
        } else if (cadastros.stream().map(RastreamentoCadastroDTO::getTipoCertidaoDebitos)
                .anyMatch(TipoCertidaoDebitos.POSITIVA_EFEITO_NEGATIVA::equals)
                || tiposCertidaoCadastrosVinculados.stream().anyMatch(TipoCertidaoDebitos.POSITIVA_EFEITO_NEGATIVA::equals)) {
            return TipoCertidaoDebitos.POSITIVA_EFEITO_NEGATIVA;
        }
        return TipoCertidaoDebitos.NEGATIVA;
    }

    // The three flags are unboxed, so each must be non-null. Only debts with a value above zero
    // count. Example: with parametroCertidaoNegativaSemContrato true, a single positive a-vencer
    // debt and no installment plan, the code skips both branches and ends at NEGATIVA.
    public void calculaSituacaoDebitos(final Boolean parametroCertidaoNegativaSemContrato,
                                       final Boolean parametroConsideraContencioso,
                                       final Boolean parametroValidaPagamentoEntradaCND) {
        if (isNull(debitos)) {
            this.tipoCertidaoDebitos = TipoCertidaoDebitos.NEGATIVA;
            return;
        }

        boolean hasValorVencido = isValorVencido();
        boolean hasValorAVencer = isValorAVencer();
        boolean existeParcelamento = existeParcelamento();
        boolean todosVencidosTemContencioso = todosDebitosVencidosTemContencioso();

        if (hasValorVencido) {
            this.tipoCertidaoDebitos = TipoCertidaoDebitos.POSITIVA;
            // Overdue debt drops to POSITIVA_EFEITO_NEGATIVA only when disputes are considered and
            // every overdue positive debt carries a contencioso id.
            if (parametroConsideraContencioso && todosVencidosTemContencioso) {
                this.tipoCertidaoDebitos = TipoCertidaoDebitos.POSITIVA_EFEITO_NEGATIVA;
            }
            return;
        }

        // Upcoming debt counts against the holder unless the setting allows a negative
        // certificate, and even then it counts when an installment plan exists.
        if (hasValorAVencer && (!parametroCertidaoNegativaSemContrato || existeParcelamento)) {
            if (parametroValidaPagamentoEntradaCND && existeParcelamento && debitosHasEntradaParcelamentoAberta()) {
                this.tipoCertidaoDebitos = TipoCertidaoDebitos.POSITIVA;
                return;
            }
            this.tipoCertidaoDebitos = TipoCertidaoDebitos.POSITIVA_EFEITO_NEGATIVA;
            return;
        }

        this.tipoCertidaoDebitos = TipoCertidaoDebitos.NEGATIVA;
    }

    // True when the first installment of any plan is still overdue or upcoming, meaning the down
    // payment was not settled.
    private boolean debitosHasEntradaParcelamentoAberta() {
        return debitos.stream()
                .filter(debito -> debito.getParcela().equals(PRIMEIRA_PARCELA) && debito.existeParcelamento())
                .anyMatch(rastreamentoDebitoDTO -> rastreamentoDebitoDTO.getVencido()
                        || rastreamentoDebitoDTO.getAVencer());
    }

    // The filter matches the overdue check, and this result is read only when an overdue positive
    // debt exists, so the stream is never empty there and allMatch cannot be true by default.
    private boolean todosDebitosVencidosTemContencioso() {
        return debitos.stream()
                .filter(debito -> debito.getVencido() && BigDecimal.ZERO.compareTo(debito.getValor()) < 0)
                .map(RastreamentoDebitoDTO::getIdContencioso)
                .allMatch(Objects::nonNull);
    }

    // Unlike the two value checks below, this check ignores the debt value.
    private boolean existeParcelamento() {
        if (isNull(debitos)) {
            return false;
        }
        return debitos.stream().anyMatch(RastreamentoDebitoDTO::existeParcelamento);
    }

    private boolean isValorAVencer() {
        if (isNull(debitos)) {
            return false;
        }

        return debitos.stream().anyMatch(debito ->  debito.getAVencer() &&
                BigDecimal.ZERO.compareTo(debito.getValor()) < 0);
    }

    // Debts valued at zero or less are ignored, so a fully paid overdue installment does not
    // count.
    private boolean isValorVencido() {
        if (isNull(debitos)) {
            return false;
        }

        return debitos.stream().anyMatch(debito -> debito.getVencido() &&
                BigDecimal.ZERO.compareTo(debito.getValor()) < 0);
    }

    // Looks one level down, through each owner's own certificate flag.
    public Boolean certidaoPositivaDebitoCadastrosVinculados() {
        return nonNull(proprietarios) && proprietarios.stream().anyMatch(RastreamentoProprietarioDTO::getCertidaoPositivaDebitos);
    }

    // True when this registration or any registration linked through its owners has a POSITIVA
    // rating.
    public Boolean getCertidaoPositivaDebito() {
        return certidaoPositivaDebitoCadastro() || certidaoPositivaDebitoCadastrosVinculados();
    }

    public Boolean certidaoPositivaDebitoCadastro() {
        return nonNull(tipoCertidaoDebitos) && TipoCertidaoDebitos.POSITIVA.equals(tipoCertidaoDebitos);
    }

    // Builds a new list on each call, ordered by owner cpfCnpj, and returns an empty list instead
    // of null.
    @JsonProperty("proprietarios")
    public List<RastreamentoProprietarioDTO> getSortedProprietarios() {
        if (nonNull(proprietarios)) {
            return proprietarios.stream()
                    .sorted(Comparator.comparing(RastreamentoProprietarioDTO::getCpfCnpj))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    // Uses the same thresholds as calculaSituacaoDebitos, with overdue debt taking priority over
    // upcoming debt. Null debitos gives "OK".
    public String getSituacaoDebitos() {
        if (isValorVencido()) {
            return "Vencido";
        } else if (isValorAVencer()) {
            return "a Vencer";
        }
        return "OK";
    }

    // Only closed business registrations count as inactive, and a null encerramento counts as
    // open.
    public boolean isCadastroInativo() {
        return TipoCadastro.MOBILIARIO.getValue().equals(tipoCadastro) && Boolean.TRUE.equals(encerramento);
    }

    // convencaoCondominio must be exactly FALSE, so null does not qualify. Strings.isEmpty rejects
    // both null and empty inscriptions.
    public boolean isImobiliarioSemConvencaoCondominio() {
        return TipoCadastro.IMOBILIARIO.equals(TipoCadastro.fromValue(getTipoCadastro())) &&
                Boolean.FALSE.equals(getConvencaoCondominio()) &&
                !Strings.isEmpty(getInscricaoCadastral());
    }
}
