/*
 * Gives each municipal tax document type a text description and a numeric code, and looks types up
 * either way. fromString scans the constants comparing descriptions, while fromValue resolves a
 * code through the ENUM_VALUES table built from the class at initialization. Two fixed sets mark
 * which types count as project items and which need a responsible party, and the static checks
 * test membership in them.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import java.util.Set;

import lombok.AllArgsConstructor;

/**
 * Field order here is reversed from the other enums: the first argument is the description text,
 * the second the numeric code.
 */
@AllArgsConstructor
public enum TipoDocumentoEnum implements EnumConverter<TipoDocumentoEnum, Long> {
    /**
     * Lombok's generated constructor takes the fields in declared order, descricao then codigo, so
     * each constant lists its text first; swapping the two would not compile, since one is a
     * String and the other a Long.
     */
    AIDF("aidf", 1L),
    CERTIDAO_CADASTRO_MUNICIPAL("certidaoCadMunicipal", 2L),
    CERTIDAO_INSCRICAO("certidaoInscricao", 3L),
    NOTIFICACAO("notificacao", 4L),
    REQUERIMENTO("requerimento", 5L),
    IMPUGNACAO("impugnacao", 6L),
    CERTIDAO_ISENCAO("certidaoIsencao", 7L),
    ALVARA_LOCALIZACAO("alvaraLocalizacao", 8L),
    NOTIFICACAO_ACAO_FISCAL("notificacaoAcaoFiscal", 9L),
    AUTO_INFRACAO("autoInfracao", 10L),
    ALVARA_DE_DEMOLICAOO("alvaraDeDemolicao", 11L),
    CERTIDAO_ENCERRAMENTO("certidaoEncerramento", 12L),
    CERTIDAO_DE_REGISTRO("certidaoDeRegistro", 13L),
    ALVARA_DE_LICENCA_DE_CONSTRUCAO("alvaraDeLicencaDeConstrucao", 14L),
    HABITESE("habitese", 15L),
    CERTIDAO_DE_HABITESE("certidaoDeHabitase", 16L),
    CERTIDAO_DE_CONSTRUCAO("certidaoDeConstrucao", 17L),
    CERTIDAO_DE_DEMOLICAO("certidaoDeDemolicao", 18L),
    CERTIDAO_AVULSA_IMOBILIARIO("certidaoAvulsaImobiliario", 19L),
    CERTIDAO_DE_CANCELAMENTO("certidaoDeCancelamento", 20L),
    CERTIDAO_VALOR_VENAL("certidaoValorVenal", 21L),
    CERTIDAO_DE_ABERTURA("certidaoDeAbertura", 22L),
    /**
     * The description holds a non-ASCII letter, so fromString finds this constant only when the
     * caller's text carries that same letter; the plain-letter spelling falls through to the
     * default.
     */
    NOTIFICACAO_DE_ROCADA("notificacaoDeRoçada", 23L),
    INSCRICAO_DE_PRESTADORES_DE_SERVICOS("inscricaoDePrestadoresDeServico", 24L),
    LAUDO_DE_AVALIACAO_ITBI("laudoDeAvaliacaoItbi", 25L),
    CERTIDAO_DIVIDA_ATIVA("certidaoDividaAtiva", 26L),
    PETICAO_DIVIDA_ATIVA("peticaoDividaAtiva", 27L),
    ALIENACAO_DE_BENS("alienacaoDeBens", 28L),
    CERTIDAO_CADASTRO_DESATUALIZADO("certidaoCadastroDesatualizado", 29L),
    CERTIDAO_DE_NAO_INSCRICAO_NO_MOBILIARIO("certidaoDeNaoIncricaoNoMobiliario", 30L),
    CERTIDAO_ISSQN_SOBRE_CONSTRUCAO_CIVIL("certidaoIssqnSobreConstrucaoCivil", 31L),
    PARECER_JURIDICO("parecerJuridico", 32L),
    CERTIDAO_CONTRIBUINTE("certidaoContribuinte", 33L),
    CERTIDAO_QUITACAO_ITBI("certidaoQuitacaoITBI", 34L),
    ALVARA_LICENCA_SANITARIA("alvaraLicencaSanitaria", 35L),
    ALVARA_TAXI("alvaraTaxi", 36L),
    CERTIDAO_LIBERATORIA("certidaoLiberatoria", 37L),
    CERTIDAO_DE_VIABILIDADE("certidaoDeViabilidade", 38L),
    CERTIDAO_DE_LOCALIZACAO("certidaoDeLocalizacao", 39L),
    CERTIDAO_COMPROBATORIA("certidaoComprobatoria", 40L),
    CERTIDAO_DE_AREA_DE_EXPANSAO_URBANA("certidaoDeAreaDeExpansaoUrbana", 41L),
    PARECER_TECNICO("parecerTecnico", 42L),
    UNIFICACAO_DE_LOTES("unificacaoDeLotes", 43L),
    SUBDIVISAO_DE_IMOVEL_URBANO("subdivisaoDeImovelUrbano", 44L),
    DECLARACAO_DE_ANUENCIA("declaracaoDeAnuencia", 45L),
    CERTIDAO_CONSTRUCAO_HABITESE("certidaoConstrucaoHabitese", 46L),
    LAUDO_AVALIACAO("laudoAvaliacao", 47L),
    /**
     * Numeric codes run from 1 to 61 with no constant for 48; fromValue looks constants up by
     * these codes, so each must stay unique.
     */
    ALVARA_DE_PROJETO("alvaraDeProjeto", 49L),
    ALVARA_DE_EXECUCAO("alvaraDeExecucao", 50L),
    ALVARA_DE_PROJETO_EXECUCAO("alvaraDeProjetoEExecucao", 51L),
    AGILIZA_OBRAS_CONCLUSAO_EDIFICACAO("agilizaObrasConclusaoEdificacao", 52L),
    AGILIZA_OBRAS_DEMOLICAO("agilizaObrasDemolicao", 53L),
    AGILIZA_OBRAS_CANCELAMENTO("agilizaObrasCancelamento", 54L),
    OFICIO_DE_INDEFERIMENTO("oficioDeIndeferimento", 55L),
    COMUNICADO_DE_REFORMA("comunicadoDeReforma", 56L),
    COMUNICADO_DE_DEMOLICAO("comunicadoDeDemolicao", 57L),
    CERTIDAO_LANCAMENTO_IPTU("certidaoLancamentoIPTU", 58L),
    CERTIDAO_NAO_INCIDENCIA_ITBI("certidaoNaoInicdenciaItbi", 59L),
    ALVARA_DE_LICENCA_AMBIENTAL("alvaraDelicencaAmbiental", 60L),
    CERTIDAO_NUMERACAO("certidaoNumeracao", 61L);

    /**
     * Compared with case ignored in fromString and returned by getDescricao, which overrides the
     * interface method.
     */
    private final String descricao;
    /**
     * Returned by both getCodigo and getValue, so the two always agree.
     */
    private final Long codigo;
    /**
     * Enum static fields are set only after all constants exist, so the table can see every
     * constant; fromValue depends on it.
     */
    public static final EnumValues<TipoDocumentoEnum, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoDocumentoEnum.class);

    @Override
    public String getDescricao() {
        return descricao;
    }

    public Long getCodigo() {
        return codigo;
    }

    /**
     * Matches the text against descricao with case ignored. A null or unmatched value, for example
     * "xyz", falls back to CERTIDAO_CONTRIBUINTE instead of failing.
     */
    public static TipoDocumentoEnum fromString(String tipoCertidao) {
        // Scans values() in declaration order and returns the first match, a linear pass over all
        // 60 constants on each call; for example "HABITESE" matches "habitese" and returns
        // HABITESE.
        for (TipoDocumentoEnum certidao : values()) {
            if (certidao.getDescricao().equalsIgnoreCase(tipoCertidao))
                return certidao;
        }
        // Callers cannot tell a real CERTIDAO_CONTRIBUINTE match from a miss, since both return
        // this constant.
        return CERTIDAO_CONTRIBUINTE;
    }

    /**
     * Returns the same Long as getCodigo, the key fromValue looks up, so a code read here maps
     * back to this constant.
     */
    @Override
    public Long getValue() {
        return this.codigo;
    }
    /**
     * Looks a constant up by its numeric code through ENUM_VALUES, unlike fromString, which
     * matches on the description.
     */
    public static TipoDocumentoEnum fromValue(final Long codigo) { return ENUM_VALUES.getEnum(codigo); }

    /**
     * Set.of makes an immutable set whose contains throws NullPointerException for null, so both
     * checks below need a non-null argument.
     */
    private static final Set<TipoDocumentoEnum> TIPO_DOCUMENTO_ITEM_PROJETO = Set.of(ALVARA_DE_LICENCA_DE_CONSTRUCAO,
            HABITESE, ALVARA_DE_PROJETO, ALVARA_DE_EXECUCAO, ALVARA_DE_PROJETO_EXECUCAO,
            AGILIZA_OBRAS_CONCLUSAO_EDIFICACAO, COMUNICADO_DE_REFORMA, COMUNICADO_DE_DEMOLICAO);

    /**
     * Overlaps the item set. It adds CERTIDAO_DE_CANCELAMENTO and leaves out HABITESE.
     */
    private static final Set<TipoDocumentoEnum> TIPO_DOCUMENTO_RESPONSAVEL = Set.of(ALVARA_DE_PROJETO, ALVARA_DE_EXECUCAO,
            ALVARA_DE_PROJETO_EXECUCAO, AGILIZA_OBRAS_CONCLUSAO_EDIFICACAO, COMUNICADO_DE_REFORMA, COMUNICADO_DE_DEMOLICAO,
            CERTIDAO_DE_CANCELAMENTO, ALVARA_DE_LICENCA_DE_CONSTRUCAO);

    /**
     * HABITESE gives true here but false from isTipoDocumentoResponsavel, and
     * CERTIDAO_DE_CANCELAMENTO gives the reverse.
     */
    public static boolean isTipoDocumentoItemProjeto(final TipoDocumentoEnum tipoDocumentoEnum) {
        return TIPO_DOCUMENTO_ITEM_PROJETO.contains(tipoDocumentoEnum);
    }

    /**
     * Set.of rejects duplicate elements with IllegalArgumentException, so listing a type twice in
     * either set makes the enum's static initialization fail.
     */
    public static boolean isTipoDocumentoResponsavel(final TipoDocumentoEnum tipoDocumentoEnum) {
        return TIPO_DOCUMENTO_RESPONSAVEL.contains(tipoDocumentoEnum);
    }
}
