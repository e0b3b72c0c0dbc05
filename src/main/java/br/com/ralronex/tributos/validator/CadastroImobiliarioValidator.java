/*
 * Checks a property registration before it is saved and throws EloValidationException with a
 * user-facing message at the first rule that fails. validaCadastroImobiliario is the only entry
 * point and runs four groups in a fixed order: owners, lot and frontage data, building
 * composition, then location. Several rules are switched on or off by tax-module parameters. The
 * getters query ParametroEntidadeService and ParametroGeralService on every call, and this class
 * keeps none of their values. ConfiguracaoInscricaoCadastralService only supplies the district,
 * sector and block labels for one error message.
 */
package br.com.ralronex.tributos.validator;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.ParametroEntidadeEnum;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.SituacaoSegmentoImob;
import br.com.ralronex.tributos.domain.TipoImovel;
import br.com.ralronex.tributos.domain.TipoVinculo;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestada;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestadaGenerica;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;
import br.com.ralronex.tributos.service.ConfiguracaoInscricaoCadastralService;
import br.com.ralronex.tributos.service.ParametroEntidadeService;
import br.com.ralronex.tributos.service.ParametroGeralService;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class CadastroImobiliarioValidator {

    private final ParametroEntidadeService parametroEntidadeService;

    private final ParametroGeralService parametroGeralService;

    private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;

    public CadastroImobiliarioValidator(ParametroEntidadeService parametroEntidadeService,
                                        ParametroGeralService parametroGeralService,
                                        ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService) {
        this.parametroEntidadeService = parametroEntidadeService;
        this.parametroGeralService = parametroGeralService;
        this.configuracaoInscricaoCadastralService = configuracaoInscricaoCadastralService;
    }

    /**
     * This is an entity-level parameter, read from ParametroEntidadeService, unlike the three
     * general parameters below. It gates the segment-situation checks in validaComposicaoSegmento.
     */
    private Boolean utilizaSituacaoSegmento() {
        return parametroEntidadeService.getParamValueAsBoolean(
                ParametroEntidadeEnum.UTILIZA_SITUACAO_SEGMENTO,
                ModuloEnum.MODULO_TRIBUTARIO.getValue()
        );
    }

    /**
     * When true, validaLocalizacao rejects a registration that has no loteamento.
     */
    private Boolean obrigaLoteamento() {
        return parametroGeralService.getParamValueAsBoolean(
                ParametroGeralEnum.PREENCHIMENTO_LOTEAMENTO,
                ModuloEnum.MODULO_TRIBUTARIO.getValue()
        );
    }

    /**
     * Takes effect only when generic frontages are off; see validaInformacoesImobiliaria.
     */
    private Boolean getParametroValidaTestadaCadastro() {
        return parametroGeralService.getParamValueAsBoolean(
                ParametroGeralEnum.VALIDA_TESTADA_CADASTRO,
                ModuloEnum.MODULO_TRIBUTARIO.getValue()
        );
    }

    /**
     * Decides which frontage collection is validated: the generic frontages when true, the regular
     * ones otherwise. It is queried three times per validation, once at each point that depends on
     * it.
     */
    private Boolean utilizaTestadaGenerica() {
        return parametroGeralService.getParamValueAsBoolean(
                ParametroGeralEnum.UTILIZA_TESTADA_GENERICA,
                ModuloEnum.MODULO_TRIBUTARIO.getValue()
        );
    }

    /**
     * Owners are checked first, so ownership errors are reported before lot, frontage or segment
     * errors. Each rule throws, so only the first failure reaches the caller.
     */
    public void validaCadastroImobiliario(final CadastroImobiliario cadastroImobiliario) {
        validaProprietario(cadastroImobiliario);
        validaInformacoesImobiliaria(cadastroImobiliario);
        validaComposicao(cadastroImobiliario);
        validaLocalizacao(cadastroImobiliario);
    }

    private void validaLocalizacao(final CadastroImobiliario cadastroImobiliario) {
        if (obrigaLoteamento() && Objects.isNull(cadastroImobiliario.getLoteamento())) {
            throw new EloValidationException("Não é possível salvar um cadastro sem um Loteamento.");
        }
    }

    private void validaProprietario(final CadastroImobiliario cadastroImobiliario) {
        validaExisteProprietarioPrincipal(cadastroImobiliario);
        validaCorresponsavelPrincipal(cadastroImobiliario);
        validaPercentualTotal(cadastroImobiliario);
        validaProprietarioDuplicado(cadastroImobiliario);
    }

    /**
     * Uses the first principal frontage in list order. If no frontage is principal, or its
     * logradouroTestada is null, Optional.map leaves the result empty and nothing is checked.
     * Otherwise the registration's district, sector and block must each equal those of the street
     * segment's setorQuadra, compared with equals.
     */
    private void validaTestadaPrincipalDistritoSetorQuadra(CadastroImobiliario cadastroImobiliario) {
        cadastroImobiliario.getTestadas().stream()
                .filter(CadastroImobiliarioTestada::getPrincipal)
                .findFirst()
                .map(CadastroImobiliarioTestada::getLogradouroTestada)
                .ifPresent(logradouroTestada -> {
                    // The configuration is fetched only once a principal frontage exists, and it
                    // is used only to label district, sector and block in the message.
                    ConfiguracaoInscricaoCadastral configuracao = configuracaoInscricaoCadastralService.getConfiguracao();
                    if (!cadastroImobiliario.getDistritoLocalizacao().getDistrito().equals(logradouroTestada.getSetorQuadra().getSetor().getDistrito().getDistrito())
                            || !cadastroImobiliario.getSetorLocalizacao().getSetor().equals(logradouroTestada.getSetorQuadra().getSetor().getSetor())
                            || !cadastroImobiliario.getQuadraLocalizacao().getQuadra().equals(logradouroTestada.getSetorQuadra().getQuadra())
                    ) {
                        throw new EloValidationException(
                                String.format(
                                        "O logradouro: %s %s não é compatível com as configurações de %s: %s, %s: %s e %s: %s.",
                                        logradouroTestada.getLogradouro().getTipoLogradouroDescricao(),
                                        logradouroTestada.getLogradouro().getDescricao(),
                                        configuracao.getDistrito().getDescricao(),
                                        cadastroImobiliario.getDistritoLocalizacao().getDistrito(),
                                        configuracao.getSetor().getDescricao(),
                                        cadastroImobiliario.getSetorLocalizacao().getSetor(),
                                        configuracao.getQuadra().getDescricao(),
                                        cadastroImobiliario.getQuadraLocalizacao().getQuadra()
                                )
                        );
                    }
                });
    }

    /**
     * The principal-frontage check always runs. The calculation and location checks apply only to
     * regular frontages, and only when VALIDA_TESTADA_CADASTRO is on. The calculation flag is
     * checked before the location match, so a registration that fails both reports the calculation
     * error.
     */
    private void validaInformacoesImobiliaria(final CadastroImobiliario cadastroImobiliario) {
        validaAreaMaiorQueZero(cadastroImobiliario);
        validaTestadaPrincipal(cadastroImobiliario);

        if (!utilizaTestadaGenerica() && getParametroValidaTestadaCadastro()) {
            validaTestadaPrincipalUtilizaCalculo(cadastroImobiliario);
            validaTestadaPrincipalDistritoSetorQuadra(cadastroImobiliario);
        }

        // The duplicate check runs last and repeats the generic-frontage test inside itself.
        validaTestadaDuplicada(cadastroImobiliario);
    }

    private void validaComposicao(final CadastroImobiliario cadastroImobiliario) {
        validaAreaConstruida(cadastroImobiliario);
        validaComposicaoSegmento(cadastroImobiliario);
    }

    /**
     * Returns false for an empty segment list. Callers must first exclude segments without a
     * situation, because getLancaImposto would otherwise be called on a null situation.
     */
    private Boolean existeLancaImposto(final CadastroImobiliario cadastroImobiliario) {
        return cadastroImobiliario.getSegmentos().stream()
                .map(CadastroImobiliarioSegmento::getSituacaoSegmento)
                .anyMatch(SituacaoSegmentoImob::getLancaImposto);
    }

    /**
     * This runs first among the owner checks, so an empty owner list fails here rather than at the
     * percentage sum, which would be zero.
     */
    private void validaExisteProprietarioPrincipal(final CadastroImobiliario cadastroImobiliario) {
        if (cadastroImobiliario.getProprietarios().stream().noneMatch(Proprietario::getPrincipal)) {
            throw new EloValidationException("Não é possível salvar um cadastro sem um proprietário principal.");
        }
    }

    /**
     * A principal co-responsible is required only when some owner's link type is co-responsible.
     * The second test accepts the flag on any owner, whatever its link type. A registration with
     * no co-responsible links passes regardless of the flags.
     */
    private void validaCorresponsavelPrincipal(final CadastroImobiliario cadastroImobiliario) {
        final boolean existeCoResponsaveis = cadastroImobiliario.getProprietarios().stream()
                .map(Proprietario::getVinculo)
                .map(Vinculo::getTipoVinculo)
                .anyMatch(TipoVinculo::isCoResponsavel);

        final boolean existeCoResponsaveisPrincipais = cadastroImobiliario.getProprietarios().stream()
                .anyMatch(Proprietario::getCoResponsavelPrincipal);

        if (existeCoResponsaveis && !existeCoResponsaveisPrincipais) {
            throw new EloValidationException("Não é possível salvar um cadastro sem um Co-Responsável principal.");
        }
    }

    /**
     * The sum starts at BigDecimal zero, and compareTo ignores scale. So 60 + 40.00 = 100.00
     * passes against 100.0, while three shares of 33.33 sum to 99.99 and fail.
     */
    private void validaPercentualTotal(final CadastroImobiliario cadastroImobiliario) {
        final BigDecimal percentualTotal = cadastroImobiliario.getProprietarios().stream()
                .map(Proprietario::getPercentual)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        if (BigDecimal.valueOf(100.0).compareTo(percentualTotal) != 0) {
            throw new EloValidationException("Não é possível salvar um Proprietário com percentual diferente de 100%.");
        }
    }

    private void validaComposicaoSegmento(final CadastroImobiliario cadastroImobiliario) {
        // Applies only to PREDIAL properties when the segment-situation parameter is on. The null
        // check must come before existeLancaImposto.
        if (TipoImovel.PREDIAL.equals(cadastroImobiliario.getTipoImovel()) && utilizaSituacaoSegmento()) {
            if (cadastroImobiliario.getSegmentos().stream()
                    .anyMatch(segmento -> Objects.isNull(segmento.getSituacaoSegmento()))) {
                throw new EloValidationException("Situação do segmento é obrigatória.");
            }
            // Fails when no segment's situation has the lança-imposto flag set, for example when
            // every flag is false or there are no segments at all.
            if (Boolean.FALSE.equals(existeLancaImposto(cadastroImobiliario))) {
                throw new EloValidationException("Deve haver pelo menos um segmento com situação Lança Imposto.");
            }
        }
    }

    /**
     * Owners are grouped by Pessoa equality, so this rule depends on Pessoa's equals and hashCode.
     * Owners A, B, A list A once in the message, with one name per line. A null Pessoa makes
     * groupingBy throw NullPointerException.
     */
    private void validaProprietarioDuplicado(final CadastroImobiliario cadastroImobiliario) {
        final List<Pessoa> pessoasDuplicadas = cadastroImobiliario.getProprietarios().stream()
                .map(Proprietario::getPessoa)
                .collect(Collectors.groupingBy(Function.identity()))
                .entrySet().stream()
                .filter(pessoaListEntry -> pessoaListEntry.getValue().size() > 1)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());

        if (!pessoasDuplicadas.isEmpty()) {
            final String nomesPessoasDuplicadas = pessoasDuplicadas
                    .stream()
                    .map(Pessoa::getNome)
                    .collect(Collectors.joining(System.lineSeparator()));
            throw new EloValidationException(String.format("Necessário remover os seguintes proprietários duplicados: %n %s", nomesPessoasDuplicadas));
        }
    }

    private void validaAreaMaiorQueZero(final CadastroImobiliario cadastroImobiliario) {
        // Null is tested first so compareTo is never called on a null area. An area of 0.00 is
        // also rejected.
        if (Objects.isNull(cadastroImobiliario.getAreaLote()) || cadastroImobiliario.getAreaLote().compareTo(BigDecimal.ZERO) <= 0) {
            throw new EloValidationException("Área do lote deve ser maior que zero");
        }
    }

    private void validaTestadaPrincipal(final CadastroImobiliario cadastroImobiliario) {
        // Boolean.TRUE.equals treats a null parameter value as false, which selects the regular
        // frontages.
        if (Boolean.TRUE.equals(utilizaTestadaGenerica())) {
            validaTestadaGenericaPrincipal(cadastroImobiliario);
        } else {
            validaTestadaNormalPrincipal(cadastroImobiliario);
        }
    }

    private void validaTestadaPrincipalUtilizaCalculo(final CadastroImobiliario cadastroImobiliario) {
        // Both flags must be set on the same frontage. A principal frontage without the
        // calculation flag, plus a non-principal frontage with it, still fails.
        final boolean naoExisteTestadaPrincipalParaCalculo = cadastroImobiliario.getTestadas().stream()
                .noneMatch(testada -> testada.getPrincipal() && testada.getUtilizaParaCalculo());
        if (naoExisteTestadaPrincipalParaCalculo) {
            throw new EloValidationException("Deve haver pelo menos uma testada principal com a opção 'Utiliza para cálculo' marcada.");
        }
    }


    private void validaTestadaNormalPrincipal(final CadastroImobiliario cadastroImobiliario) {
        final boolean naoExisteTestadaPrincipal = cadastroImobiliario.getTestadas().stream()
                .noneMatch(CadastroImobiliarioTestada::getPrincipal);
        if (naoExisteTestadaPrincipal) {
            throw new EloValidationException("Deve haver pelo menos uma testada principal.");
        }
    }

    /**
     * Generic frontages need one principal entry, and then every entry, principal or not, needs a
     * valid value per square metre.
     */
    private void validaTestadaGenericaPrincipal(final CadastroImobiliario cadastroImobiliario) {
        final boolean naoExisteTestadaGenericaPrincipal = cadastroImobiliario.getTestadasGenericas().stream()
                .noneMatch(CadastroImobiliarioTestadaGenerica::getPrincipal);
        if (naoExisteTestadaGenericaPrincipal) {
            throw new EloValidationException("Deve haver pelo menos uma testada genérica principal.");
        }

        validaValorM2TestadasGenericas(cadastroImobiliario);
    }

    private void validaValorM2TestadasGenericas(final CadastroImobiliario cadastroImobiliario) {
        final boolean algumaSemValorM2 = cadastroImobiliario.getTestadasGenericas().stream()
                .anyMatch(t -> t.getValorM2() == null || t.getValorM2().compareTo(BigDecimal.ZERO) < 0);
        if (algumaSemValorM2) {
            throw new EloValidationException(
                    "O campo Valor de M² da Testada Genérica é obrigatório para salvar o cadastro imobiliário."
            );
        }
    }

    private void validaTestadaDuplicada(final CadastroImobiliario cadastroImobiliario) {
        // Generic frontages are not checked for duplicates. Regular frontages are grouped by
        // LogradouroTestada equality, and each duplicated street segment is listed once as "id -
        // description".
        if (!utilizaTestadaGenerica()) {
            final List<LogradouroTestada> testadasDuplicadas = cadastroImobiliario.getTestadas().stream()
                    .map(CadastroImobiliarioTestada::getLogradouroTestada)
                    .collect(Collectors.groupingBy(Function.identity()))
                    .entrySet().stream()
                    .filter(logradouro -> logradouro.getValue().size() > 1)
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toList());

            if (!testadasDuplicadas.isEmpty()) {
                final String logradourosDuplicados = testadasDuplicadas
                        .stream()
                        .map(testada -> testada.getId() + " - " + testada.getLogradouro().getDescricao())
                        .collect(Collectors.joining(System.lineSeparator()));
                throw new EloValidationException(String.format("Necessário remover as seguintes testadas duplicadas: %n %s", logradourosDuplicados));
            }
        }
    }

    private void validaAreaConstruida(final CadastroImobiliario cadastroImobiliario) {
        // Segments with at least one demolition are exempt. Every other segment needs a built area
        // above zero, so 0 or -5 fails.
        final boolean existeAreaConstruidaZero = cadastroImobiliario.getSegmentos().stream()
                .anyMatch(segmento -> segmento.getDemolicoes().isEmpty() && BigDecimal.ZERO.compareTo(segmento.getAreaConstruida()) >= 0);
        if (existeAreaConstruidaZero) {
            throw new EloValidationException("Não é possível salvar um segmento com a área construída menor ou igual a zero.");
        }
    }
}
