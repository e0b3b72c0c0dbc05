/*
 * Catalogues report templates, each with a display description and an internal name that also
 * forms the template file name. get resolves a constant from that internal name and fails with
 * EloValidationException when nothing matches. getNomeInternoComExtensaoJasper appends .jrxml to
 * the internal name to produce the file name. Several PDF and CSV variants share a description, so
 * nomeInterno is what identifies a constant.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.exception.EloValidationException;

import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum TipoArquivoJasper {
    EXTRATO_DEBITOS("Extrato de débitos", "extrato-debitos"),
    EXTRATO_DEBITOS_DETALHADO("Extrato de débitos detalhado", "extrato-debitos-detalhado"),
    IMPLANTACAO_SALDO_SIMAM("Implantação saldo SIMAM", "implantacao-saldo-simam"),
    CONSISTENCIA_ARQUIVO_BAIXA("Consistência arquivo de baixa", "consistencia-arquivo-baixa"),
    /**
     * The internal name simulacao-refis does not follow the constant name, so this template is
     * found as simulacao-refis.jrxml.
     */
    SIMULACAO_PARCELAMENTO_DEBITO("Simulação de parcelamento de débitos", "simulacao-refis"),
    ARRECADACAO_POR_TRIBUTO("Arrecadação por tributo", "arrecadacao-por-tributo"),
    RASTREAMENTO_DEBITOS_DETALHADO("Rastreamento de cadastros", "rastreamento-debitos-detalhado"),
    /**
     * Has the same description as the PDF entry below it. Only the internal-name suffix tells them
     * apart, and here it is joined with an underscore, unlike the hyphen in the later CSV names.
     */
    ARRECADACAO_POR_DADOS_CADASTRAIS_CSV("Arrecadação por dados cadastrais", "arrecadacao-por-dados-cadastrais_csv"),
    ARRECADACAO_POR_DADOS_CADASTRAIS_PDF("Arrecadação por dados cadastrais", "arrecadacao-por-dados-cadastrais_pdf"),
    CONSULTA_DEBITOS_DETALHADO_PDF("Consulta de débitos detalhado", "consulta-debitos-detalhado-pdf"),
    CONSULTA_DEBITOS_ANO_DIVIDA_PDF("Consulta de débitos ano/dívida", "consulta-debitos-ano-divida-pdf"),
    CONSULTA_DEBITOS_CADASTRO_PDF("Consulta de débitos por cadastro", "consulta-debitos-cadastro-pdf"),
    CONSULTA_DEBITOS_RESUMIDO_PDF("Consulta de débitos resumido", "consulta-debitos-resumido-pdf"),
    CONSULTA_DEBITOS_CONTRIBUINTE_PDF("Consulta de débitos por contribuinte", "consulta-debitos-contribuinte-pdf"),
    CONSULTA_DEBITOS_SITUACAO_LEGAL_TIPO_TRIBUTO_PDF("Consulta de débitos situação legal por contribuinte", "consulta-debitos-situacao-tipo-tributo-pdf"),
    CONSULTA_DEBITOS_ANALITICO_CONTRIBUINTE_PDF("Consulta de débitos analítico por contribuinte", "consulta-debitos-analitico-contribuinte-pdf"),

    /**
     * CSV counterparts of the PDF consultations above, matching them description for description;
     * lookups and file names depend only on nomeInterno.
     */
    CONSULTA_DEBITOS_DETALHADO_CSV("Consulta de débitos detalhado", "consulta-debitos-detalhado-csv"),
    CONSULTA_DEBITOS_ANO_DIVIDA_CSV("Consulta de débitos ano/dívida", "consulta-debitos-ano-divida-csv"),
    CONSULTA_DEBITOS_CADASTRO_CSV("Consulta de débitos por cadastro", "consulta-debitos-cadastro-csv"),
    CONSULTA_DEBITOS_RESUMIDO_CSV("Consulta de débitos resumido", "consulta-debitos-resumido-csv"),
    CONSULTA_DEBITOS_CONTRIBUINTE_CSV("Consulta de débitos por contribuinte", "consulta-debitos-contribuinte-csv"),
    CONSULTA_DEBITOS_SITUACAO_LEGAL_TIPO_TRIBUTO_CSV("Consulta de débitos situação legal por contribuinte", "consulta-debitos-situacao-tipo-tributo-csv"),
    /**
     * This descricao matches the one on CONSULTA_DEBITOS_ANALITICO_CONTRIBUINTE_PDF. Only nomeInterno tells
     * the two apart.
     */
    CONSULTA_DEBITOS_ANALITICO_CONTRIBUINTE_CSV("Consulta de débitos analítico por contribuinte", "consulta-debitos-analitico-contribuinte-csv"),

    CERTIDAO_PROTESTO("Certidão de Protesto", "certidao-protesto"),
    TERMO_CANCELAMENTO_PARCELAMENTO("Termo de estorno de parcelamento", "termo-estorno-parcelamento"),
    EFETIVIDADE_NOTIFICACOES("Efetividade das Notificações", "efetividade-notificacoes"),
    EXTRATO_DEBITO_CDA("Extrato de débitos da certidão de dívida ativa", "extrato-debitos-cda"),
    TERMO_DESISTENCIA_CONTENCIOSO("Termo de Desistência do Contencioso", "termo-desistencia-contencioso"),
    DMS_PENDENTE("DMS Pendente", "dms-pendente");

    private final String descricao;

    private final String nomeInterno;

    /**
     * The file extension of JasperReports XML template sources, appended by
     * getNomeInternoComExtensaoJasper.
     */
    private static final String EXTENSAO_ARQUIVO_JASPER = ".jrxml";

    /**
     * Walks the constants in declaration order and compares with equals, which is case-sensitive.
     * "extrato-debitos" returns EXTRATO_DEBITOS, while "Extrato-Debitos" or null matches nothing
     * and throws EloValidationException.
     */
    public static TipoArquivoJasper get(String nomeInterno) {
        return Stream.of(values())
                .filter(tipo -> tipo.getNomeInterno().equals(nomeInterno))
                .findFirst()
                .orElseThrow(() -> new EloValidationException("Tipo de arquivo informado não existe"));
    }

    /**
     * For example, DMS_PENDENTE gives dms-pendente.jrxml.
     */
    public String getNomeInternoComExtensaoJasper() {
        return nomeInterno.concat(EXTENSAO_ARQUIVO_JASPER);
    }
}
