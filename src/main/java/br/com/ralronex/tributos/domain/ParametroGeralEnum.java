/*
 * Defines the catalogue of general parameter keys for tax administration settings: property and
 * business registries, payment slips, bank and PIX integrations, protest, active debt and the
 * taxpayer portal. Each constant pairs a stored string code with a readable description and a flag
 * reporting whether the parameter has a default value. Outside Java, the string code is the
 * identity, not the constant name: Jackson writes it through getValue and reads it back through
 * fromValue, which resolves it via the shared ENUM_VALUES table. ENUM_VALUES is a static field
 * declared after the constants, so it is built only once every constant exists. The enum carries
 * keys and metadata only; no parameter value (URL, number, credential, switch) is held here.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The second type argument of EnumConverter is String, matching the type of parametro returned by
 * getValue. The same class object is handed to EnumUtils.getEnumValuesMap below to build
 * ENUM_VALUES, so every constant added to this list is taken in by that call without further
 * registration.
 */
public enum ParametroGeralEnum implements EnumConverter<ParametroGeralEnum, String> {

    /**
     * Each constant takes three arguments: the stored code, the description and the
     * possuiValorPadrao flag. The code usually drops the underscores of the constant name, so
     * CASAS_DECIMAIS_IMOBILIARIO is written to JSON as "CASASDECIMAISIMOBILIARIO". Renaming a
     * constant leaves that key untouched, but editing the first argument changes the string every
     * JSON payload and every fromValue call must carry.
     */
    CASAS_DECIMAIS_IMOBILIARIO("CASASDECIMAISIMOBILIARIO", "Casas Decimais Cadastro Imobiliário", false),
    CODIGO_IMOBILIARIO_SEQUENCIAL("CODIGOIMOBILIARIOSEQUENCIAL", "Controlar código do Imobiliário sequencialmente", false),
    TAMANHO_CAD_IMOBILIARIO("TAMANHOCADIMOBILIARIO", "Tamanho Cadastro Imobiliário", false),
    /**
     * The third argument is true here, so possuiValorPadrao() returns Boolean.TRUE for this key,
     * while the three constants above return FALSE. The enum only reports this flag; it does not
     * supply the default value itself.
     */
    UTILIZA_SITUACAO_SEGMENTO_IMOB("UTILIZASITUACAOSEGMENTOIMOB", "Utiliza situação segmento imobiliário", true),
    VALIDA_AREA_CONDOMINIO("VALIDAAREACONDOMINIO", "Valida Área Condomínio", true),
    /**
     * VALIDA_AREA_CONDOMINIO above carries true, but this CAMPO key and its GRUPO, MODELO and
     * RESPOSTA companions all carry false. Sharing a code prefix does not share the flag: each
     * constant answers possuiValorPadrao() on its own.
     */
    VALIDA_AREA_CONDOMINIO_CAMPO("VALIDAAREACONDOMINIOCAMPO", "Valida Área Condomínio Campo", false),
    VALIDA_AREA_CONDOMINIO_GRUPO("VALIDAAREACONDOMINIOGRUPO", "Valida Área Condomínio Grupo", false),
    VALIDA_AREA_CONDOMINIO_MODELO("VALIDAAREACONDOMINIOMODELO", "Valida Área Condomínio Modelo", false),
    VALIDA_AREA_CONDOMINIO_RESPOSTA("VALIDAAREACONDOMINIORESPOSTA", "Valida Área Condomínio Resposta", false),
    /**
     * Here the code reads VALIDACOESBOLETIMLOGRADOURO while the constant name says
     * VALIDA_BOLETIM_LOGRADOURO, so name() and getValue() return different strings. The two are
     * not interchangeable as keys; only getValue() matches what Jackson writes and what fromValue
     * receives.
     */
    VALIDA_BOLETIM_LOGRADOURO("VALIDACOESBOLETIMLOGRADOURO", "Valida Testada no Cadastro Imobiliário", true),
    VALIDA_CEP_CADASTRO("VALIDACEPCADASTRO", "Valida CEP do cadastro", true),
    /**
     * Like the constant above, this one's code spells VALIDACAO where the constant name says
     * VALIDA. Searching the codebase for the constant name will not find occurrences of the code
     * string, and the reverse is also true.
     */
    VALIDA_CONDOMINIO_CADASTRO("VALIDACAOCONDOMINIOCADASTRO", "Valida Condomínio Cadastro", true),
    VALIDA_ISENCAO_IMOBILIARIO("VALIDAISENCAOIMOBILIARIO", "Valida Isenção Imobiliário", true),
    VALIDA_PROPRIETARIO_IMOBILIARIO("VALIDACAOPROPRIETARIOIMOB", "Validação para os proprietários do imóvel", true),
    VALIDA_SEGMENTO_IMOBILIARIO("VALIDASEGMENTOIMOBILIARIO", "Valida Segmento Imobiliário", true),
    VALIDA_TESTADA_CADASTRO("VALIDACAOTESTADACADASTRO", "Valida Testada no Cadastro Imobiliário", true),
    VALIDA_ZONA_CADASTRO("VALIDACAOZONACADASTRO", "Valida Zona no Cadastro", true),
    /**
     * This key carries true, so possuiValorPadrao() returns TRUE. Its description covers two ways
     * of computing a due date, but the enum records only the key; the choice between them is
     * stored as the parameter value wherever callers keep it.
     */
    DATA_VENCIMENTO_BLOQUETO("DATAVENCIMENTOBLOQUETO", "Cálculo da data de vencimento do bloqueto pela data correção ou por quantidade de dias informados", true),
    /**
     * The three ITBI keys differ in their flags: the charged value reports a default (true) while
     * the guide and revenue keys below report none (false). A caller checking possuiValorPadrao()
     * for all three must expect mixed answers.
     */
    AVALIACAO_ITBI_VALOR("AVALIACAOITBIVALOR", "Valor cobrado para geração do laudo de avaliação de ITBI", true),
    AVALIACAO_ITBI_GUIA("AVALIACAOITBIGUIA", "Guia de recolhimento utilizada para cobrança do laudo de avaliação de ITBI", false),
    AVALIACAO_ITBI_RECEITA("AVALIACAOITBIRECEITA", "Receita utilizada para cobrança do laudo de avaliação de ITBI", false),
    VALIDACAO_EMISSAO_BLOQUETO_REPARC("VALIDACAOEMISSAOBLOQUETOREPARC", "Validação Emissao Bloqueto Reparcelamento", false),
    GERA_BLOQUETO_DEBITO_DIVIDA_ATIVA("GERABLOQUETODEBITODIVIDAATIVA", "Gera boleto para débitos em dívida ativa e protestado", false),
    UTILIZA_APROVACAO_PROCESSO("UTILIZAAPROVACAOPROCESSO", "Utiliza processo de aprovação/deferimento", false),
    /**
     * The code is abbreviated to AJBLOQUEIABOLETOATENDIMENTO, shorter than the constant name. Any
     * place that stores or compares the key has to use this abbreviated form, which is exactly
     * what getValue() returns.
     */
    AJUIZAMENTO_BLOQUEIA_BOLETO_ATENDIMENTO("AJBLOQUEIABOLETOATENDIMENTO", "Bloqueia a emissão de Bloqueto na tela de atendimento para débitos ajuizados eletrônicamente", false),
    VERIFICA_SOCIO_RASTREAMENTO("VERIFICASOCIORASTREAMENTO", "Verifica os sócios no Rastreamento Cadastral", false),
    VERIFICA_DEVEDOR_SOLIDARIO_CND("VERIFICADEVEDORSOLIDARIOCND", "Verifica Devedor Solidário no rastreamento e emissão de CND por Contribuinte", false),
    CERTIDAO_CND_QDO_SEM_CONTRATO("CERTIDAOCNDQDOSEMCONTRATO", "Assume certidão de débitos como negativa quando possui débito sem contrato e a vencer", false),
    CONSIDERA_AVULSO_RASTREAMENTO("CONSIDERAAVULSORASTREAMENTO", "Considera Cadastro Avulso no Rastreamento, Extrato de Contribuinte e demais rotinas do contribuinte", false),
    ISS_HOMOLOGADO_NAO_CONSTIUIDO("ISSHOMOLOGADONAOCONSTIUIDO", "Força ISS Homologação a não constituir Débito", false),
    CONSIDERA_CNPJ_RAIZ_RASTREAMENTO("CONSIDERACNPJRAIZRASTREAMENTO", "Considera o CNPJ Raiz durante o Rastreamento Cadastral/CND", false),
    /**
     * The code shortens CONSIDERA to CONS, so CONSIDERA_CONTRATO_SOCIAL_RASTREAMENTO becomes
     * "CONSCONTRATOSOCIALRASTREAMENTO". The constant CONSIDERA_CONTRATO_SOCIAL_ATENDIMENTO further
     * down follows the same pattern with a different suffix, which keeps the two codes distinct.
     */
    CONSIDERA_CONTRATO_SOCIAL_RASTREAMENTO("CONSCONTRATOSOCIALRASTREAMENTO", "Considera o Contrato Social durante o Rastreamento Cadastral/CND", false),
    VALIDA_CDA_VALIDA_NO_CANCELAMENTO("VALIDACDAVALIDANOCANCELAMENTO", "Valida existência de CDA válida no momento do cancelamento de débitos", false),
    PERMITE_CANCELAMENTO_DEBITO_PARCELADO("PERMITECANCELADEBITOPARCELADO", "Permite o cancelamento de débitos mesmo quando há um parcelamento", false),
    ATUALIZA_ALVARA_MOBILIARIO("ATUALIZAALVARAMOBILIARIO", "Atualiza Numeração do Alvará de Localização no Cadastro Mobiliário", false),
    ATUALIZA_ALVARA_DATA("ATUALIZAALVARADATA", "Atualizar também a Data de Validade do Alvará e a Data do Alvará", false),
    CONSIDERA_CONTENCIOSO_CND("CONSIDERACONTENCIOSOCND", "Considera contencioso na emissão da certidão negativa de débitos", false),
    TIPO_INSCRICAO_DIVIDA_ATIVA("TIPOINSCRICAODIVIDAATIVA", "Tipo de Inscrição em Dívida Ativa", false),
    HABILITA_EMISSAO_ESPELHO("HABILITAEMISSAOESPELHO", "Habilita emissão do espelho cadastral na consulta cadastral do portal contribuinte.", false),
    /**
     * One of the true-flagged keys in this block; the surrounding keys pass false. The flag is a
     * fixed literal per constant, so changing it means editing this argument; nothing at run time
     * updates it.
     */
    UTILIZA_TABELA_EVENTO("UTILIZATABELAEVENTO", "Utiliza a tabela de evento para a situação da parcela", true),
    GUIA_ISS_SIMPLES_ESTABELECIDO("GUIAISSSIMPLESESTABELECIDO", "Guia de Recolhimento do ISS Super Simples - Estabelecido", false),
    GUIA_ISS_SIMPLES_NAO_ESTABELECIDO("GUIAISSSIMPLESNAOESTABELECIDO", "Guia de Recolhimento do ISS Super Simples - Não Estabelecido", false),
    ATUALIZAR_SITUACAO_CONTRATO("ATUALIZARSITUACAOCONTRATO", "Atualizar situação do contrato quando todos os débitos estiverem quitados", false),
    VALIDA_INSCRICAO_DUPLICADA("VALIDAINSCRICAODUPLICADA", "Valida Inscrição Cadastral Duplicada", false),
    UTILIZA_BOLETIM_LOGRADOURO("UTILIZABOLETIMLOGRADOURO", "Utiliza Boletim de Logradouro", false),
    UTILIZA_TESTADA_GENERICA("UTILIZATESTADAGENERICA", "Indica se o cliente não utiliza Boletim de Logradouro e deseja usar cadastro de testada simplificado", false),
    HABILITA_CARNE_POR_CONTRIBUINTE("HABILITACARNEPORCONTRIBUINTE", "Habilita emissão de Carnê por Contribuinte no Portal do Contribuinte", true),
    CODIGO_AVULSO_SEQUENCIAL("CODIGOAVULSOSEQUENCIAL", "Gerar código do cadastro avulso sequencia (sequence)", false),
    PERMITE_CADASTRO_AVULSO_DUPLICADO("PERMITECADASTROAVULSODUPLICADO", "Permite cadastrar mais de um cadastro avulso para o mesmo contribuinte", false),
    CODIGO_MOBILIARIO_SEQUENCIAL("CODIGOMOBILIARIOSEQUENCIAL", "Gerar código do cadastro mobiliário sequencia (sequence)", false),
    UTILIZA_SITUACAO_IMOBILIARIO("UTILIZASITUACAOIMOBILIARIO", "Utiliza controle da tabela Situação Imobiliário", false),
    VALIDACAO_ATIVIDADE_MOBILIARIO("VALIDACAOATIVIDADEMOBILIARIO", "Validação da Atividade no Mobiliário", false),
    UTILIZA_REGIME_FISCAL("PARAMUTILIZAREGIMEFISCAL","Utiliza Regime Fiscal", false),
    PERMITE_CONSULTA_CADASTRO_CPFCNPJ("PERMITECONSULTACADASTROCPFCNPJ", "Permite consulta de cadastro por CPF/CNPJ", true),
    RELATORIO_CAD_IMOBILIARIO_WEB("RELATORIOCADIMOBILIARIOWEB", "Relatorio da tela do cadastro imobiliario para WEB.", false),
    RELATORIO_CAD_MOBILIARIO_WEB("RELATORIOCADMOBILIARIOWEB", "Relatorio da tela do cadastro mobiliario para WEB.", false),
    /**
     * The TIPO_ keys for the web registration reports pair with the RELATORIO_ keys just above:
     * each report key has a type key next to it. The enum keeps them as independent constants, so
     * adding a new report key does not create its type key automatically.
     */
    TIPO_RELATORIO_CAD_IMOBILIARIO_WEB("TIPORELATORIOCADIMOBILIARIOWEB", "Tipo do Relatorio da tela do cadastro imobiliario para WEB.", false),
    TIPO_RELATORIO_CAD_MOBILIARIO_WEB("TIPORELATORIOCADMOBILIARIOWEB", "Tipo do Relatorio da tela do cadastro mobiliario para WEB.", false),
    DATA_REFERENCIA_GUIA_AGRUPADA("DATAREFERENCIAGUIAAGRUPADA", "Habilita Data de Referência Guia Agrupada.", false),
    /**
     * From here the list includes integration keys for URLs, client ids, secrets and application
     * keys. Only the key names and descriptions live in this class; the credential values
     * themselves are never held in any field of the enum, which has no value field at all.
     */
    BOLETO_BB_OAUTH_URL("BOLETO_BB_OAUTH_URL", "Url para autenticação na api do Banco do Brasil", false),
    BOLETO_BB_OAUTH_CLIENTID("BOLETO_BB_OAUTH_CLIENTID", "É o identificador público e único utilizada na autenticação da integração com o Banco do Brasil", false),
    BOLETO_BB_OAUTH_CLIENTSECRET("BOLETO_BB_OAUTH_CLIENTSECRET", "É a chave secreta utilizada na autenticação da integração com o banco", false),
    BOLETO_BB_API_PIX_URL("BOLETO_BB_API_PIX_URL", "Url para integração com o banco para geração do QRCode PIX do Banco do Brasil", false),
    BOLETO_BB_API_DEV_APP_KEY("BOLETO_BB_API_DEV_APP_KEY", "É a credencial para acionar as APIS do Banco do Brasil", false),
    BOLETO_BB_EMISSAO("BOLETO_BB_EMISSAO", "Url para registro de boleto do Banco do Brasil", false),
    BOLETO_BB_CONSULTA_PG_COBRANCA("BOLETO_BB_CONSULTA_PG_COBRANCA", "Url para consulta de pagamentos por arrecadacao", false),
    BOLETO_CEF_URLAPI("BOLETO_CEF_URLAPI", "Envio de Remessa Bancária - CEF - URL da API", false),
    BLOQUEAR_DATA_REFERENCIA_PORTAL("BLOQUEARDATAREFERENCIAPORTAL", "Bloqueia Edição da Data Pagamento no Portal do Contribuinte", false),
    BLOQUEIO_EDICAO_OBSERV_CADASTRO("BLOQUEIOEDICAOOBSERVCADASTRO", "Bloquear para edição as Observações dos Cadastros", false),
    BOLETO_ITAU_OAUTH_URL("BOLETO_ITAU_OAUTH_URL", "Url para autenticação na api do banco Itaú", false),
    BOLETO_ITAU_OAUTH_CLIENTID("BOLETO_ITAU_OAUTH_CLIENTID", "É o identificador público e único utilizada na autenticação da integração com o banco Itaú", false),
    BOLETO_ITAU_OAUTH_CLIENTSECRET("BOLETO_ITAU_OAUTH_CLIENTSECRET", "É a chave secreta utilizada na autenticação da integração com o banco", false),
    BOLETO_ITAU_API_PIX_URL("BOLETO_ITAU_API_PIX_URL", "Url para integração com o banco Itaú para geração do QRCode PIX", false),
    /**
     * In this code the words match the constant name one for one, underscores included, so name()
     * and getValue() happen to return the same string. That does not hold across the list, so
     * lookups should still go through getValue().
     */
    BOLETO_SICOOB_API_PIX_PAGO_URL("BOLETO_SICOOB_API_PIX_PAGO_URL", "Url para integração com o banco do Sicoob para geração do QRCode PIX/Pago", false),
    REMESSA_URL_SICREDI_LOGIN("REMESSA_URL_SICREDI_LOGIN", "Url para login para registro online de boleto", false),
    CHAVE_MASTER_SICREDI("CHAVEMASTERSICREDI", "Chave master para registro de boleto online do banco Sicredi", false),
    REMESSA_URL_SICREDI_EMISSAO("REMESSA_URL_SICREDI_EMISSAO", "Url para registro de boleto", false),
    /**
     * The code abbreviates the final words of the constant name (COMANDO_INSTRUCAO becomes
     * COM_INST) and keeps underscores. That mixes both code styles found in this list, so no
     * single rule turns constant names into codes.
     */
    REMESSA_URL_SICREDI_COMANDO_INSTRUCAO("REMESSA_URL_SICREDI_COM_INST", "Url para operação de comando de instrução", false),
    /**
     * The code cuts the constant name to fit: VALOR_DESCONTO becomes VLDESCONTO and CONTRIBUINTE
     * becomes CONTR. The flag is true, so possuiValorPadrao() returns TRUE for this portal display
     * switch.
     */
    ESCONDER_VALOR_DESCONTO_PORTAL_CONTRIBUINTE("ESCONDERVLDESCONTOPORTALCONTR", "Remove a coluna 'Valor Com Desconto' da tela de emissão de carnê no Portal do Contribuinte", true),
    /**
     * The codes "SITUACAO_MOB_VISIVEL_PORTAL" and "SITUACAO_IMOB_VISIVEL_PORTAL" keep underscores
     * but shorten MOBILIARIA and IMOBILIARIA. The descriptions speak of a set of situation types,
     * so the stored parameter value is a list; parsing it is not done here.
     */
    SITUACAO_MOBILIARIA_VISIVEL_PORTAL("SITUACAO_MOB_VISIVEL_PORTAL", "Tipos de situações dos cadastros mobiliários a serem listados no portal do contribuinte", false),
    SITUACAO_IMOBILIARIA_VISIVEL_PORTAL("SITUACAO_IMOB_VISIVEL_PORTAL", "Tipos de situações dos cadastros imobiliários a serem listados no portal do contribuinte", false),
    BOLETO_SICOOB_OAUTH_URL("BOLETO_SICOOB_OAUTH_URL", "Url para autenticação na api do banco", false),
    BOLETO_SICOOB_OAUTH_CLIENTID("BOLETO_SICOOB_OAUTH_CLIENTID", "É o identificador público e único utilizada na autenticação da integração com o banco", false),
    BOLETO_SICOOB_API_PIX_URL("BOLETO_SICOOB_API_PIX_URL", "Url para integração com o banco do Sicoob para geração do QRCode PIX", false),
    BOLETO_SICOOB_API_REGPIX_URL("BOLETO_SICOOB_API_REGPIX_URL", "Url para integração com o banco do Sicoob para geração de Boleto Registrao com ou sem PIX. API: COBRANCA-BANCARIA", false),
    BOLETO_BRADESCO_URLAPI("BOLETO_BRADESCO_URLAPI", "Envio de Remessa Bancária - Bradesco - URL da API", false),
    EMITE_CERTIDAO_CAD_MOBILIARIO("EMITECERTIDAOCADMOBILIARIO", "Permite emitir CND para o tipo de cadastro Mobiliário", false),
    AVISO_ATUALIZACAO_MONETARIA("AVISOATUALIZACAOMONETARIA", "Envia um alerta indicando que o sistema está passando por uma atualização monetária.", false),
    /**
     * The code equals the constant name exactly, so here name() and getValue() agree. This is the
     * exception rather than the rule in this enum, so it should not be copied as a lookup
     * shortcut.
     */
    PERMITE_REGISTRO_SEM_QRCODE("PERMITE_REGISTRO_SEM_QRCODE", "Permite geração de boleto registrado mesmo se o qr code der erro quando chamado pelo AISE", false),
    BOLETO_SICOOB_API_PIX_WEBHOOK("BOLETO_SICOOB_API_PIX_WEBHOOK", "Url para inserir, excluir e consultar webhooks no banco", false),
    /**
     * Both this key and the next carry true. The first governs whether a field is mandatory and
     * the second a display rule, so possuiValorPadrao() is used for switch-type keys as well as
     * for numeric or text keys.
     */
    PREENCHIMENTO_LOTEAMENTO("PREENCHIMENTOLOTEAMENTO", "Torna obrigatório ou não o preenchimneto do campo Loteamento", true),
    VISUALIZA_DEBITO_NAO_CONSTITUIDO("VISUALIZADEBITONAOCONSTITUIDO", "Permite visualizar debitos não constituidos na tela de atendimento atá a data de vencimento.", true),
    RELATORIO_PADRAO_REQUERIMENTO("RELPADRAOREQUERIMENTO", "Modelo Bloqueto Padrão para Requerimento", false),
    TIPO_RELATORIO_PADRAO_REQUERIMENTO("TIPORELPADRAOREQUERIMENTO", "Tipo Relatório Modelo Bloqueto Padrão para Requerimento", false),
    BOLETO_SICREDI_TOKEN("BOLETO_SICREDI_TOKEN", "Token gerado pelo portal do desenvolvedor usado para autenticação da integração com o banco", false),
    BOLETO_CODIGO_ACESSO_SICREDI("BOLETO_CODIGO_ACESSO_SICREDI", "Código usado na integração é gerado pela entidade no internet banking", false),
    BOLETO_SICREDI_API_PIX_URL("BOLETO_SICREDI_API_PIX_URL", "Url para integração com o banco do Sicredi para geração do QRCode PIX", false),
    GERACAO_CARNEPARCELAMENTO_OXY("GERACAO_CARNEPARCELAMENTO_OXY", "Realiza a geração do carnê de parcelamento no oxy", true),
    URLTOKENCRESOL("URLTOKENCRESOL", "URL para obter o token de acesso da API do Cresol", false),
    URLAPICRESOL_REGISTRAR("URLAPICRESOL_REGISTRAR", "URL para registrar os boletos na API do Cresol", false),
    USUARIOCRESOL("USUARIOCRESOL", "Usuario da entidade para acessar API do Cresol", false),
    SENHACRESOL("SENHACRESOL", "Senha da entidade para acessar API do Cresol", false),
    BOLETO_CRESOL_CLIENTID("BOLETO_CRESOL_CLIENTID", "É o identificador público e único utilizada na autenticação da integração com o banco Cresol", false),
    BOLETO_CRESOL_CLIENTSECRET("BOLETO_CRESOL_CLIENTSECRET", "É a chave secreta utilizada na autenticação da integração com o banco Cresol", false),
    /**
     * The code drops the underscores and also the final words' spacing: LEI_ATO_RETENCAOLANCCRED
     * becomes "LEIATORETENCAOLANCCRED". Its description names a field that callers fill from the
     * stored value; the enum only names the key.
     */
    LEI_ATO_RETENCAOLANCCRED("LEIATORETENCAOLANCCRED", "Informa cdControleLeiAto para as retenções SIM-AM", false),
    RELATORIO_TERMO_PROTESTO("RELATORIOTERMOPROTESTO", "Relatório referente ao termo do protesto", false),
    TIPO_RELATORIO_TERMO_PROTESTO("TIPORELATORIOTERMOPROTESTO", "Tipo Relatório referente ao termo do protesto", false),
    GERA_CARNE_PARCELAMENTO_AUTO("GERA_CARNE_PARCELAMENTO_AUTO", "Parametro para iniciar geração do carnê após parcelamento", false),
    /**
     * The code is only "CODIGOCONVENIO", with no protest qualifier, although the constant name and
     * the surrounding keys belong to protest. A JSON payload carrying this key does not show that
     * context; only the mapping back through fromValue to this constant does.
     */
    CODIGO_CONVENIO_PROTESTO("CODIGOCONVENIO", "Código do convênio do protesto", false),
    /**
     * The protest keys run from here to DIAS_BLOQ_DEB_PROTESTO: a daily remittance limit, a
     * due-date switch, webservice URL, user and password, and a number of blocking days. All pass
     * false, so possuiValorPadrao() returns FALSE for each.
     */
    QTD_MAX_REMESSA_DIA_PROTESTO("QTDEMAXIMAREMESSAPORDIA", "Quantidade máxima de remessa por dia", false),
    VENCIMENTO_BLOQUETO_REMESSA_PROTESTO("VENCBLOQUETOREMESSAPROTESTO", "Enviar o vencimento do bloqueto na remessa do protesto", false),
    URL_WEB_SERVICE_PROTESTO("URLWEBSERVICEPROTESTO", "URL Web Service do Protesto", false),
    USUARIO_WEB_SERVICE_PROTESTO("USUARIOWEBSERVICEPROTESTO", "Usuário Web Service do Protesto", false),
    SENHA_WEB_SERVICE_PROTESTO("SENHAWEBSERVICEPROTESTO", "Senha Web Service do Protesto", false),
    DIAS_BLOQ_DEB_PROTESTO("DIASBLOQDEBPROTESTO", "Dias de bloqueio do débito após gerar protesto", false),
    CONVENIO_SANEPAR_CAD_IMOBILIARIO("CONVENIOSANEPARCADIMOBILIARIO", "Habilita Convênio Sanepar no cadastro imobiliário", false),
    CONVENIO_SANEPAR_CAD_MOBILIARIO("CONVENIOSANEPARCADMOBILIARIO", "Habilita Convênio Sanepar no cadastro mobiliário", false),
    CONVENIO_SANEPAR_CAD_RURAL("CONVENIOSANEPARCADRURAL", "Habilita Convênio Sanepar no cadastro rural", false),
    CONVENIO_SANEPAR_CAD_AVULSO("CONVENIOSANEPARCADAVULSO", "Habilita Convênio Sanepar no cadastro avulso", false),
    /**
     * The multithread switch and the thread-count key below are separate constants. Nothing in the
     * enum ties the count to the switch, so a caller reading the count has to check the switch on
     * its own.
     */
    HABILITA_BOLETO_MULTITHREAD("HABILITA_BOLETO_MULTITHREAD", "Habilita processamento Multithread para o proessamento de boleto agrupado", false),
    QTD_THREADS_BOLETO_AGRUPADO("QTD_THREADS_BOLETO_AGRUPADO", "Quantidade de threads para o proessamento de boleto agrupado", false),
    RELATORIO_BLOQUETO_PARCELADO("RELATORIOBLOQUETOPARCELADO", "Modelo Bloqueto Parcelado", false),
    BLOQUEIA_PROTESTO_BOLETO_A_VENCER("BLOQUEIAPROTESTOBOLETOAVENCER", "Bloqueia geração de protesto quando algum boleto não está vencido", true),
    TIPO_REQUERIMENTO_PADRAO_INTEGRACAO("TIPOREQUERIMENTOINTEGRACAO", "Tipo Requerimento utilizado para gerar taxa de inscrição em concursos públicos", false),
    SIMAM_EXERCICIO_IMPLANTACAO("SIMAMPREXERCICIOIMPLANTACAO", "Exercício de Implantação de Saldo do SIM-AM", false),
    PIX_SICREDI_URL("PIX_SICREDI_URL", "Url para integração com o banco do Sicredi para geração do QRCode PIX Febrabam", false),
    PIX_SICREDI_CLIENT_ID("PIX_SICREDI_CLIENT_ID", "ClientId para integração com o banco do Sicredi para geração do QRCode PIX Febrabam", false),
    PIX_SICREDI_CLIENT_SECRET("PIX_SICREDI_CLIENT_SECRET", "ClientSecret para integração com o banco do Sicredi para geração do QRCode PIX Febrabam", false),
    /**
     * This key carries true, so possuiValorPadrao() returns TRUE. Its neighbours in this block
     * pass false, so the flag cannot be inferred from position in the list.
     */
    REAPROVEITA_BOLETO("REAPROVEITABOLETO", "Parametro para reaproveitar boletos de um débito que já existam e não estejam vencidos", true),
    VALIDA_TODOS_CADASTROS_CNPJ_VEDADO("VALIDATODOSCADASTROSCNPJVEDADO", "Validação dos débitos dos cadastros Imobiliário, Mobiliário e Avulso nos CNPJs Vedados", false),
    /**
     * The constant name is one word without underscores, while the code abbreviates ALIQUOTA to
     * ALIQ. This shows that name and code can diverge in length as well as in punctuation.
     */
    ALIQUOTAJUROSPOREXERCICIO("ALIQJUROSPOREXERCICIO", "Utiliza calculo de juros por exercício", false),
    UTILIZA_WEBSERVICE_PROTESTO("UTILIZAWEBSERVICEPROTESTO", "Utilizar remessa/retorno via webservice - CRA", false),
    ENDERECO_INTEGRACAO_WEB_ISS("ENDERECOINTEGRACAOWEBISS", "Url Endereco para integracao com a WebIss", false),
    EMPRESA_ISS("EMPRESAISS", "Endpoint para consulta de certidões na WebIss", false),
    CODIGO_AUTORIZACAO_WEBISS("CODIGOAUTORIZACAOWEBISS", "Código de autorização para integração com a WebIss", false),
    BOLETO_SANTANDER_OAUTH_URL("BOLETO_SANTANDER_OAUTH_URL", "Url para autenticação na api do banco", false),
    BOLETO_SANTANDER_CLIENTID("BOLETO_SANTANDER_CLIENTID", "É o identificador público e único utilizada na autenticação da integração com o banco", false),
    BOLETO_SANTANDER_CLIENTSECRET("BOLETO_SANTANDER_CLIENTSECRET", "É o secret key utilizado na autenticação da integração com o banco", false),
    BOLETO_SANTANDER_API_PIX_URL("BOLETO_SANTANDER_API_PIX_URL", "Url para integração com o banco do Santander para geração do QRCode PIX", false),
    VALIDACOMUNICADOVALIDADE("VALIDACOMUNICADOVALIDADE", "Valida comunicados com validade vigente pelo cadastro para evitar a geração de um novo comunicado", false),
    RELATORIOBLOQUETOCADDIFERENTE("RELATORIOBLOQUETOCADDIFERENTE", "Modelo do bloqueto que sera impresso quando for selecionado vários cadastros para a mesma pessoa.", false),
    CANCELAMENTODEBITOASSINCRONO("CANCELAMENTODEBITOASSINCRONO", "Cancelamento de débitos em segundo plano.", false),
    VERIFICA_PENDENCIA_CADASTRAL_IMOBILIARIO("VERIFICAPENDENCIACADASTRALIMOB", "", false),
    URL_SGO("URLSGO", "URL Verificar CND SGO", false),
    PERMITE_TRANSFERIR_DEBITOS_REPARC("PERMITETRANSFERIRDEBITOSREPARC", "Permite Transferir Débitos Provenientes de Reparcelamento na Transferência de Débitos", false),
    PERMITE_INFORMAR_DATA_EMISSAO_CDA("PERMITEINFORMARDATAEMISSAOCDA", "Permite Informar a Data de Emissão da CDA ao Gerar Remessa do Protesto", false),
    QTD_DIAS_ATUALIZA_CONTRIBUINTE("QTDDIASATUALIZACONTRIBUINTE", "Quantidade de dias para atualização cadastral do contribuinte", false),
    UTILIZA_RASTREAMENTO_ESPECIFICO("UTILIZARASTREAMENTOESPECIFICO", "Utiliza regras de rastremanto detalhados", false),
    GERA_INFO_PROPRIETARIO_ARQ_REMESSA("GERAINFOPROPRIETARIOARQREMESSA", "Gera arquivo de remessa do protesto com as informações dos proprietários", false),
    BOLETO_BB_PAY_CLIENTID("BOLETO_BB_PAY_CLIENTID", "É o identificador único do cliente para o BBPay, utilizado na autenticação da integração com o banco do brasil", false),
    BOLETO_BB_PAY_CLIENTSECRET("BOLETO_BB_PAY_CLIENTSECRET", "É a chave secreta do cliente utilizada na autenticação do BBPay na integração com o banco do brasil", false),
    BOLETO_BB_PAY_DEV_APP_KEY("BOLETO_BB_PAY_DEV_APP_KEY", "Identificador da aplicação do BBPay que identifica cliente no banco do brasil", false),
    BOLETO_BB_PAY_URL("BOLETO_BB_PAY_URL", "Url de integração para a utilização do BBPay", false),
    BOLETO_BB_PAY_ARRECADACAO_URL("BOLETO_BB_PAY_ARRECADACAO_URL", "Url de integração para a API de arrecadação do BBPay, utilizada no pagamento de débitos por cartão de crédito", false),
    UTILIZA_SEQUENCIA_MODELO_BOLETO("UTILIZA_SEQ_MODELO_BOLETO", "Opção para que seja feito o revezamento entre os modelos de boleto para a geração de boletos", false),
    MODELO_BLOQUETO_GERA_SEM_REGISTRO("MODELOBLOQUETOGERASEMREGISTRO", "Configura qual será o código do modeloBloqueto utilizado para a geração de boleto(s) sem registro", false),
    CONTABILIZA_REGIME_DATA_PAGAMENTO("CONTABILIZAREGIMEDATAPAGAMENTO", "Contabiliza por Regime de Competência (Data Pagamento)", false),
    CAMPOS_VISIVEIS_FILTRO_AVANCADO("CAMPOSVISIVEISFILTROAVANCADO", "Exibe os campos para a consulta por filtro avançado.", false),
    DEBITO_ISS_MES_COMO_PARCELA("DEBITOISSMESCOMOPARCELA", "Débito manual de ISS utilizar o campo mês como número da parcela", false),
    /**
     * getDescricao() is the only place in this class where the meaning of the stored values is
     * recorded: 0 for annual and 1 for monthly readjustment. The enum does not check or convert
     * these numbers; it only names the key, which carries a default (true).
     */
    ATUALIZACAO_TIPO_REAJUSTE("ATUALIZACAOTIPOREAJUSTE", "Atualização Monetária, Tipo de reajuste: 0 - Anual, 1 - Mensal", true),
	HABILITA_MULTA_JUROS_SUPERSIMPLES("HABILITAMULTAJUROSSUPERSIMPLES", "Habilita a adição das receitas de multa e juros na geração do débito no super simples", false),
	ESPELHO_ESPECIFICO_COMPLETO_IMOBILIARIO("ESPESPECIFICOCOMPLETOIMOB", "Código do relatório usado para gerar o Espelho Específico Completo de Cadastros Imobiliários.", false),
	TIPO_ESPELHO_ESPECIFICO_COMPLETO_IMOBILIARIO("TIPOESPESPECIFICOCOMPLETOIMOB", "Código do tipo do relatório usado para gerar o Espelho Específico Completo de Cadastros Imobiliários.", false),
	ESPELHO_ESPECIFICO_RESUMIDO_IMOBILIARIO("ESPESPECIFICORESUMIDOIMOB", "Código do relatório usado para gerar o Espelho Específico Resumido de Cadastros Imobiliários.", false),
	TIPO_ESPELHO_ESPECIFICO_RESUMIDO_IMOBILIARIO("TIPOESPESPECIFICORESUMIDOIMOB", "Código do tipo do relatório usado para gerar o Espelho Específico Resumido de Cadastros Imobiliários.", false),
	/**
	 * The keys from here down are indented with tabs instead of spaces. This has no effect on
	 * their order, on the constructor arguments or on how ENUM_VALUES is built.
	 */
	CONTAACERTO("CONTAACERTO", "Conta bancária para acerto de pagamento", false),
	DELETEDEBITOSPAGOSECANCCDA("DELETEDEBITOSPAGOSECANCCDA", "Deleta parcela da CDA quando status for diferente de aberto", false),
	ESTORNOEXERCIANTERIOR("ESTORNOEXERCIANTERIOR", "Permite estornar pagamentos de exercícios anteriores.", true),
	CODIGO_TOM_MUNICIPIO("CODIGOTOM", "Código Tom do Municipio", false),
	INTEGRADO_FINTEL("INTEGRADOFINTEL", "Parâmetro para dizer que a baixa está integrada com a FINTEL", false),
	ENDPOINT_FINTEL("ENDPOINTFINTEL", "End-point (SOAP) da integração com a FINTEL", false),
	URI_FINTEL("URIFINTEL", "URI (SOAP) - Target NameSpace da integração com a Fintel", false),
	USUARIO_FINTEL("USUARIOFINTEL", "Usuário Fintel Integração SOAP", false),
	SENHA_FINTEL("SENHAFINTEL", "Senha Fintel Integração SOAP", false),
	/**
	 * The description gives "1,10,20" as a sample value, meaning a comma-separated list of three
	 * numbers. No parsing happens in this enum, so whoever reads the stored value must split and
	 * convert it.
	 */
	ROL_GERACAO_IGNORAR_DIVIDAS("ROLGERACAOIGNORARDIVIDAS", "Ignorar intervalo de dívidas na geração do ROL. Exemplo de valor: 1,10,20", false),
	PERMITE_MAIS_DE_UMA_CDA_POR_DEBITO("PERMITEMAISDEUMACDAPORDEBITO", "Permite que um débito esteja em mais de uma CDA", false),
	BOLETO_SICOOB_API_PIX_CONSULTA("BOLETO_SICOOB_API_PIX_CONSULTA", "Url de integração com o banco do Sicoob para a consulta dos PIX PAGOS", false),
	BOLETO_SICOOB_PIX_CONSULTA_ID("BOLETO_SICOOB_PIX_CONSULTA_ID", "ClientID para o banco do Sicoob para recuperação do token de consulta dos PIX PAGOS", false),
	PAGAMENTO_DUPLICADO_GERA_CREDITO("PAGDUPLICADOGERACREDITO", "Pagamentos duplicados geram crédito de forma automática", false),
	USA_CADASTRO_PROJETO_GERACAO_DEBITO("USACADASTRODOPROJETOAOGERARDEB", "Usa o cadastro do projeto para a geração de débitos", false),
	DELBANK_CHAVE_AUTENTICACAO("DELBANK_CHAVE_AUTENTICACAO", "Chave exclusiva recebida pelo cliente para a autenticação no ambiente da instituição financeira.", false),
	BOLETO_DELBANK_URL("BOLETO_DELBANK_URL", "url para a criação do boleto registro para o delBank.", false),
	BOLETO_DELBANK_PIX_URL("BOLETO_DELBANK_PIX_URL ", "Url para a criação do pix para o delBank.", false),
	PERMITE_ATUALIZACAO_MONETARIA_MENSAL("PERMITEATUALIZACAOMONETMENSAL", "Habilita filtro por contrato de reparcelamento na tela de atualizacao monetaria", true),
	CALC_ACRESCIMO_INDICE_CORRECAO_VALOR_ATUAL("CALCACRESCINDCORRVLRATUAL", "Cálcula acréscimos quando o índice de correção do débito for igual a valor atual", false),
	/**
	 * All seven IDENTIFICADOR_DOCUMENTO_ITEM keys from here to the CONSTRUCAO key pass true. Each
	 * code shortens the constant name differently (DT, NUM, HABITA, CONSTR), so the codes must be
	 * copied exactly rather than rebuilt from the name.
	 */
	IDENTIFICADOR_DOCUMENTO_ITEM_DATA_ALVARA("IDENTIFICADORDOCITEMDTALVARA", "Identificador para o campo data alvará do item do documento", true),
	IDENTIFICADOR_DOCUMENTO_ITEM_NUMERO_ALVARA("IDENTIFICADORDOCITEMNUMALVARA", "Identificador para o campo número alvará do item do documento", true),
	IDENTIFICADOR_DOCUMENTO_ITEM_DATA_HABITASE("IDENTIFICADORDOCITEMDTHABITA", "Identificador para o campo data habita-se do item do documento", true),
	IDENTIFICADOR_DOCUMENTO_ITEM_NUMERO_HABITASE("IDENTIFICADORDOCITEMNUMHABITA", "Identificador para o campo número habita-se do item do documento", true),
	IDENTIFICADOR_DOCUMENTO_ITEM_PADRAO("IDENTIFICADORDOCITEMPADRAO", "Identificador para o campo padrão do item do documento", true),
	IDENTIFICADOR_DOCUMENTO_ITEM_ANO_CONSTRUCAO("IDENTIFICADORDOCITEMANOCONSTR", "Identificador para o campo ano da construção do item do documento", true),
	IDENTIFICADOR_DOCUMENTO_ITEM_CONSTRUCAO("IDENTIFICADORDOCITEMCONSTR", "Identificador para o campo construção do item do documento", true),
	UTILIZA_CONSULTA_DEBITOS_CDA_DEBITO_ORIGEM("UTILIZACONSULTADEBITOSCDAORIG", "Utiliza consulta de débitos com informações da CDA do débito de origem", true),
	CONSIDERA_CONTRATO_SOCIAL_ATENDIMENTO("CONSCONTRATOSOCIALATENDIMENTO", "Considera o Contrato Social durante a pesquisa do Atendimento", false),
	HABILITA_COMPOSICAO_TERRITORIAL("HABILITACOMPOSICAOTERRITORIAL", "Habilita a exibição da aba Composição para cadastros Territoriais", false),
	URL_AISE_WS_PARCELAMENTO("URLAISEWSPARCELAMENTO", "Url do WS aise para parcelamento", true),
	DIAS_PARA_VENCIMENTO_DEBITO_PROJETO("DIASVENCIMENTODEBITOPROJETO", "Quantos dias a partir da data atual para o vencimento do débito do projeto", false),
	RELATORIO_BLOQUETO_CARNE("RELATORIOBLOQUETOCARNE", "Relatório do Bloqueto Carnê", false),
	RELATORIO_BLOQUETO_AGRUPADO("RELATORIOBLOQUETOAGRUPADO", "Bloqueto Agrupado", false),
	RELATORIO_EXTRATO_DEBITO("RELEXTRATODEBPORTAL", "Relatório Extrato de débitos exibidos no portal", false),
	RELATORIO_SITUACAO_CADASTRAL_PORTAL("RELSITCADPORTAL", "Relatório de Situação Cadastral para o Portal do Contribuinte.", false),
	TIPO_RELATORIO_BLOQUETO_CARNE("TIPORELATORIOBLOQUETOCARNE", "Tipo Relatório do Bloqueto Carnê", false),
	TIPO_RELATORIO_BLOQUETO_AGRUPADO("TIPORELATORIOBLOQUETOAGRUPADO", "Tipo Bloqueto Agrupado", false),
	TIPO_RELATORIO_EXTRATO_DEBITO("RELEXTRATODEBPORTAL_TIPO", "Tipo do Relatório Extrato de débitos exibidos no portal", false),
	QTDE_LIMITE_CARNES_EMISSAO_AGRUPADA("QTDELIMITEEMISSAOCARNEAGRUP", "Quantidade limite de carnês para emissão agrupada", false),
	BOLETO_BRADESCO_OAUTH_URL("BOLETO_BRADESCO_OAUTH_URL", "Url de integração para a geração do token para as integrações com o banco bradesco", false),
	BOLETO_BRADESCO_CLIENTID("BOLETO_BRADESCO_CLIENTID", "CLIENTID fornecida pelo bradesco para ser utilizada nas as integrações do boleto registrado com QRCODE PIX.", false),
	BOLETO_BRADESCO_CLIENTSECRET("BOLETO_BRADESCO_CLIENTSECRET", "CLIENTSECRET fornecida pelo bradesco para realizar as integrações do boleto registrado com QRCODE PIX.", false),
	BOLETO_BRADESCO_API_PIX_URL("BOLETO_BRADESCO_API_PIX_URL", "Url para integração pix do bradesco.", false),
	/**
	 * The two webhook codes shorten COBRANCA to COBRA and CLIENTID to CLIID, keeping underscores.
	 * Both pass false, like the other credential keys in this block.
	 */
	WEBHOOK_COBRANCA_BRADESCO_CLIENTID("WEBHOOK_COBRA_BRADESCO_CLIID", "CLIENTID fornecida pelo bradesco para ser utilizada no cadastro do webHook.", false),
	WEBHOOK_COBRANCA_BRADESCO_CLIENTSECRET("WEBHOOK_COBRA_BRADESCO_SECRET", "CLIENTSECRET fornecida pelo bradesco para ser utilzado no cadastro do webHook.", false),
	DESCONSIDERAOCORRENCIASBAIXA("DESCONSIDERAOCORRENCIASBAIXA", "Desconsiderar ocorrências na Baixa Automática. Parâmetro utilizado pelo Aise.", false),
	PIX_BRADESCO_CLIENTID("PIX_BRADESCO_CLIENTID", "CLIENTID fornecida pelo bradesco para ser utilizada nas integrações com pix.", false),
	PIX_BRADESCO_CLIENTSECRET("PIX_BRADESCO_CLIENTSECRET", "CLIENTSECRET fornecida pelo bradesco para realizar as integrações com pix.", false),
	PIX_BRADESCO_CONSULTA_CLIENTID("PIX_BRADESCO_CONSULTA_ID", "CLIENTID de consulta fornecida pelo bradesco para ser utilizada na consulta de pix recebidos.", false),
	PIX_BRADESCO_CONSULTA_CLIENTSECRET("PIX_BRADESCO_CONSULTA_SECRET", "CLIENTSECRET de consulta fornecida pelo bradesco para ser utilizada na consulta de pix recebidos.", false),
	INTEGRADO_LAUDO_MARINGA("INTEGRADOLAUDOMGA", "Verifica se o serviço de Laudos de Maringá está integrado.", false),
	GUIA_LAUDO_MARINGA("GUIALAUDOMGA", "Código da guia para o serviço de Laudos de Maringá.", false),
	SERVICO_LAUDO_MARINGA_URL("SERVLAUDOMARINGAURL", "URL do serviço de Laudos de Maringá.", false),
	SERVICO_LAUDO_MARINGA_USERNAME("SERVLAUDOMARINGAUSER", "Usuário de autenticação para o serviço de Laudos de Maringá.", false),
	SERVICO_LAUDO_MARINGA_PASSWORD("SERVLAUDOMARINGAPASSWORD", "Senha de autenticação para o serviço de Laudos de Maringá.", false),
	CALCULAR_VENCIMENTO_BOLETO("CALCULARVENCIMENTOBOLETO", "Realiza cálculos internos para decidir qual é a data de vencimento do boleto.", false),
	NUMERO_DIAS_VENCIMENTO_BOLETO("NUMERODIASVENCIMENTOBLOQUETO", "Número de dias para vencimento do bloqueto a partir da data atual", false),
	GERA_BOLETO_EM_DIAS_UTEIS("GERABOLETOEMDIASUTEIS", "Gera boletos somente em dias úteis, exceto cota única", false),
	INTEGRACAO_PATRIMONIAL_POR_ENTIDADE("INTEGRACAOPATRIMONIALENTIDADE", "Permite a integração patrimonial(Provisão) por entidade.", false),
	NOME_ENTIDADE_DEBITO_AUTOMATICO("NOMEENTIDADEDEBITOAUTOMATICO", "Permite a integração patrimonial(Provisão) por entidade.", false),
	BUSCA_AREA_DOCUMENTO_SISOBRA("BUSCAAREADOCUMENTOSISOBRA", "Busca os dados das áreas baseadas no documento e não no projeto", false),
	ENVIO_DOCUMENTO_SISOBRA_ATIVO("ENVIODOCUMENTOSISOBRAATIVO", "Identifica se o envio do documento ao sisobra está ativo", false),
	UTILIZA_URL_GOVERNODIGITAL_PARCELAS_VENCIDAS("UTILIZAURLGOVDIGITALPARC", "Portal do contribuinte utiliza integração com Governo Digital para consulta de parcelas vencidas", true),
	UTILIZA_EPROC("UTILIZAEPROC", "Entidade utiliza Eproc como Sistema Judicial", true),
	SOMA_AREACONSTRUCAO_COBERTA("SOMAAREACONSTRUCAOCOBERTA", "Habilita a soma da área coberta com a área construção no cálculo", false),
	GERA_CADASTRO_AVULSO_WEBISS("GERACADASTROAVULSOWEBISS", "Gera cadastro avulso na integração de débitos do WEBISS", true),
	JUROS_FIXO_SELIC_MESMO_MES("JUROSFIXOSELICMESMOMES", "Gera cadastro avulso na integração de débitos do WEBISS", true),
	/**
	 * The protest-integration block starting here mixes flags: the enable switch and the timeout
	 * below pass true, while URL, user, password and presenter code pass false.
	 */
	CENPROTMS_HABILITADO("CENPROTMS_HABILITADO", "Habilita integração com CENPROTMS", true),
	CENPROTMS_URL_WEBSERVICE("CENPROTMS_URL_WEBSERVICE", "URL do WebService CENPROTMS", false),
	CENPROTMS_USUARIO("CENPROTMS_USUARIO", "Usuário para autenticação CENPROTMS", false),
	CENPROTMS_SENHA("CENPROTMS_SENHA", "Senha para autenticação CENPROTMS", false),
	CENPROTMS_APRESENTANTE("CENPROTMS_APRESENTANTE", "Código do apresentante CENPROTMS", false),
	/**
	 * The description states the unit of the stored value: milliseconds. A stored 30000 would
	 * therefore mean thirty seconds, but the enum performs no conversion; the unit is recorded
	 * only in getDescricao().
	 */
	CENPROTMS_TIMEOUT("CENPROTMS_TIMEOUT", "Timeout em milissegundos para CENPROTMS", true),
	CRA21_EMPRESAS_HABILITADO("CRA21_EMPRESAS_HABILITADO", "Habilita integração com CRA21 Empresas para envio nacional de protestos", true),
	HABILITA_CERTIDAO_PROTESTO("HABILITACERTIDAOPROTESTO", "Habilita emissão de certidão para débitos em protesto", true),
	UTILIZA_CONVENCAO_CONDOMINIO("UTILIZACONVENCAOCONDOMINIO", "Identifica se a entidade utiliza convenção de condomínio", true),
	HABILITA_CONFISSAO_DIVIDA_CARNE("HABILITACONFDIVIDACARNE", "Habilita o bloqueio do carne antes da confissão de divida (primeira parcela ou entrada paga)", true),
	CONTROLA_VENCIMENTO_SIMPLESNACIONAL("CONTROLAVENCSIMPLESNACIONAL", "Controla vencimento para último dia útil do mês corrente", true),
	UTILIZA_FORMA_PAGAMENTO_REFIS("UTILIZAFORMPAGREFISDIVIDAS", "Utiliza forma de pagamento REFIS nas dívidas para bloqueio de parcelas e descontos", true),
	UTILIZA_OUTRAS_FORMAS_PAG_ATEND("UTILIZAOUTFORMPAGATENDIMENTO", "Permite escolher outras formas de pagamento na impressão de boletos no atendimento", true),
	ACRESCENTA_JUROS_PARCELA_UM("ACRESCENTAJUROSPARCUM","Corrige temporariamento por meio do Just Over time today", true),
	HABILITA_SIMULACAO_LIVRO_DIVIDA_ATIVA("HABILITASIMULACAOLIVRODA", "Habilita simulação de Livro de Dívida Ativa", false),
	ENVIA_SOMENTE_NUMERO_DOCUMENTO_SISOBRA("ENVIASOMENTENUMDOCSISOBRA", "Indica se a entidade registrava apenas o número do documento no Sisobra como chave", true),
	URL_SERVICO_SISOBRA("URLSERVICOSISOBRA", "URL do WebService SisObra", false),
	MTLS_SISOBRA_ATIVO("MTLSSISOBRAATIVO", "Autenticação mútua TLS no envio SisObra (desligue para testes com mocks externos)", false),
	BLOQUEIA_RESPONSAVEL_PROJETO_SISOBRA("BLOQUEIARESPONSAVELSISOBRA", "Bloqueia o campo Responsável no projeto quando o tipo de vínculo é Proprietário do Imóvel", true),
	MULTIPLOS_CADASTROS_MOBILIARIOS_POR_CNPJ("MULTIPLOSCADASTROSMOBPORCNPJ", "Indica se a entidade trabalha com mais de um cadastro mobiliário por cnpj", true),
	/**
	 * The next constant's description refers to this key by its stored code rather than by the
	 * constant name. That code is the same string getValue() returns here, so the two keys are
	 * meant to be read together.
	 */
	CAMPO_RESPOSTA_BOLETIM_IGNORAR_WEBISS("CAMPORESPOSTACADIGNORARWEBISS", "Campo do boletim que será considerado para ignorar cadastros na integração c/ webiss", false),
	ALTERNATIVAS_BOLETIM_IGNORAR_WEBISS("ALTERNATIVASCADIGNORARWEBISS", "Alternativas do campo CAMPORESPOSTACADIGNORARWEBISS a serem ignoradas ao enviar cadastro webiss", false),
	UTILIZA_DATA_DIFERENCIADA_PARA_CORRECAO_PARCELA("UTILIZADATADIFCORRECAOPARCELA", "Utiliza data diferenciada para correção monetária das parcelas", false),
	/**
	 * The description ties behaviour to the stored value 'S', so the value is a single-letter text
	 * flag rather than a Boolean. This is unrelated to possuiValorPadrao(), which is true here and
	 * says only that a default exists.
	 */
	CARNE_REGISTRAR_BOLETO("CARNEREGISTRARBOLETO", "Se 'S', registra os boletos no banco e gera código de barras durante a geração de carnê em batch", true),
	PORTAL_CONTRIBUINTE_MENSAGEM_CARNE("PORTALCONTRIBUINTEMSGCARNE", "Mensagem que será exibida no portal do contribuinte na tela de impressão de carnê", true),
	PORTAL_CONTRIBUINTE_NOME_BOTAO_EMITE_CARNE_2VIA("PORTALCNOMEBOTAOEMITECARNE2VIA", "Nome que será exibido no submenu de emissão de 2ª via de carnê no módulo Portal do Contribuinte", false),
	/**
	 * These two keys hold regime codes as stored values. Since the enum keeps no values, the
	 * actual code numbers for each regime come from configuration read by callers.
	 */
	REGIME_FISCAL_SIMEI("REGIMEFISCALSIMEI", "Código do regime fiscal para SIMEI", false),
	REGIME_FISCAL_SUPER_SIMPLES("REGIMEFISCALSUPERSIMPLES", "Código do regime fiscal para Super Simples", false),
	CONTROLA_VENCIMENTO_BOLETO_PROTESTO("CONTROLAVENCBOLETOPROTESTO", "Controla vencimento do boleto do protesto para último dia do mês corrente", true),
	VALIDA_PAGAMENTO_ENTRADA_CND("VALIDAPAGAMENTOENTRADACND", "Valida o pagamento da entrada do reparcelamento para emissão da CND", true),
	HABILITA_IMPLANTACAO_SALDO("HABILITAIMPLANTACAOSALDO", "Habilita Implantação de Saldo - Geração de Dados", true),
	OBRIGA_PREENCHER_TIPOARQUIVO_IMOBILIARIO("OBRIGAPREENCHERTAIMOB", "Obriga o preenchimento do tipo de arquivo no Cadastro Imobiliário - Aba Arquivos", true),
	OBRIGA_PREENCHER_TIPOARQUIVO_MOBILIARIO("OBRIGAPREENCHERTAMOB", "Obriga o preenchimento do tipo de arquivo no Cadastro Mobiliário - Aba Arquivos", true),
	ID_TIPO_ARQUIVO_MATRICULA("IDTIPOARQUIVOMATRICULA", "ID do Tipo de Arquivo de Matrícula", false),
	/**
	 * This key and the next each choose a way of computing a boleto due date, and both carry true.
	 * The enum does not enforce that only one is enabled; callers reading both must decide what
	 * happens when they disagree.
	 */
	CONTROLA_VENCIMENTO_BOLETO_ULTIMO_DIA_MES("CONTROLAVENCBOLULTDIAMES", "Controla vencimento do boleto para o último dia do mês corrente", true),
	CONTROLA_VENCIMENTO_MENOR_DEBITO_VINCENDO("CONTROLAVENCMENORDEBVINC", "Controla vencimento do boleto para a menor data de vencimento dos débitos em aberto selecionado", true),
	OBRIGA_SEGMENTO_PRINCIPAL("OBRIGASEGMENTOPRINCIPAL", "Obriga a deixar 1 segmento marcado como o principal no cadastro imobiliário", true),
	ESTORNO_DEBITO_EXERCICIO_ANTERIOR("ESTORNODEBITOEXERCICIOANTERIOR", "Permite estornar débito de exercícios anteriores", false),
	SFINGE_HABILITA_TIPO_CREDITO_RECEITA("SFINGEHABILITATPCREDITORECEITA", "Habilita configuração do Tipo de Crédito no Tributo", false),
	SFINGE_HABILITA_TABELAS_AUXILIARES("SFINGEHABILITATABELASAUX", "Habilita o preenchimento das tabelas auxiliares do sfinge", false),
	/**
	 * The keys from here to the API key form one integration set: PIX URL, OAuth URL, client id,
	 * client secret and API key. All pass false, and each is a separate key, so a caller needs to
	 * read all five to configure the integration.
	 */
	BOLETO_CEF_API_PIX_URL("BOLETO_CEF_API_PIX_URL", "Url para integração PIX da CEF (cobrança/QR Code)", false),
	BOLETO_CEF_OAUTH_URL("BOLETO_CEF_OAUTH_URL", "Url para autenticação (OAuth) na api PIX da CEF", false),
	BOLETO_CEF_OAUTH_CLIENTID("BOLETO_CEF_OAUTH_CLIENTID", "ClientId (OAuth) para autenticação na api PIX da CEF", false),
	BOLETO_CEF_OAUTH_CLIENTSECRET("BOLETO_CEF_OAUTH_CLIENTSECRET", "ClientSecret (OAuth) para autenticação na api PIX da CEF", false),
	BOLETO_CEF_API_KEY("BOLETO_CEF_API_KEY", "Api Key (header apikey) para chamadas à api PIX de arrecadação da CEF", false),
	RELATORIO_BOLETO_PROT_BLOCO("RELATORIOBOLETOPROTBLOCO", "Código do relatório do boleto para protesto em bloco (utilizado quando modbloqprotesto estiver preenchido)", false),
	UTILIZA_LOGRADOURO_TESTADA_CONDOMINIO("UTILIZALOGRADOUROTESTADACOND", "Utiliza Logradouro Testada no cadastro de condomínio", false),
	BOLETO_CREDISIS_URL_API("BOLETOCREDISISURLAPI", "Envio de Remessa Bancária - Credisis - URL da API SOAP", false),
    /**
     * This line is indented with spaces while its neighbours use tabs. Like the other formatting
     * differences, this has no effect on the constant.
     */
    BOLETO_CREDISIS_TOKEN("BOLETOCREDISISTOKEN", "Token (ApiKey) de acesso ao Web Service Credisis Cobrança", false),
	/**
	 * Both history keys carry true and hold numbers: how many recent revisions to show and how
	 * deep nested objects are loaded. The enum sets no range for either number.
	 */
	HISTORICO_QTDE_ULTIMAS_REVISOES("HISTQTDEULTIMASREVISOES", "Quantidade de últimas revisões exibidas no histórico de cadastro", true),
	HISTORICO_PROFUNDIDADE_ANINHADOS("HISTPROFUNDIDADEANINHADOS", "Profundidade máxima de objetos aninhados carregados no histórico de cadastro", true),
	OXY_URL_VALIDACAODOCUMENTO("OXY_URL_VALIDACAODOCUMENTO", "URL Utilizada para montar QRCode da validação de Documento", false),
	BLOQUEIA_ESTORNO_PARC_SUBJUDICE("BLOQUEIAESTORNOPARCSUBJUDICE", "Bloquear estorno de parcelamento com débitos em Sub-Júdice ou Exigibilidade Suspensa", true),
	INTEGR_CONTABIL_RESTITUICAO("INTEGRCONTABILRESTITUICAO", "Notifica a contabilidade quando criar Restituição", false),
	UTILIZA_FUNDAMENTO_LEGAL_PERSONALIZADO_CDA("UTILIZAFUNDLEGALPERSCDA", "Utiliza fundamentos legais personalizados na CDA", true),
	UTILIZA_ASSINATURA_DIGITAL_CDA("UTILIZAASSINATURADIGITALCDA", "Utiliza assinatura digital nas Certidões de Dívida Ativa", true),
	CAMPO_DATA_REGISTRO_ORGAO_WEBISS("CAMPODATAREGISTROORGAOWEBISS", "Campo dinâmico da Data Registro Órgão do titular, usado quando não há contrato social c/ webiss", false),
	CAMPO_NIVEL_PROFISSIONAL_WEBISS("CAMPONIVELPROFISSIONALWEBISS", "Campo dinâmico do Nível Profissional do titular, usado quando não há contrato social c/ webiss", false),
	INCLUIR_CAPA_PROTESTO_DOC_UNIFICADO("CAPAPROTESTODOCUNIFICADO", "Incluir a capa do Termo de Protesto no documento unificado gerado após o protesto", true),
	/**
	 * The last constant in the list. New keys go after it and before the lone semicolon below, so
	 * that every constant is created before ENUM_VALUES is built.
	 */
	SIMPLESNAC_TIPO_ENTE_FEDERATIVO("SIMPLESNACTIPOENTEFEDERATIVO", "Tipo do Ente Federativo do Arquivo de Parâmetros do Simples Nacional", true),
	/**
	 * The semicolon closes the constant list and is required because fields and methods follow;
	 * the trailing comma after the last constant is allowed in Java.
	 */
	;

	/**
	 * Java runs enum static initializers in source order, after the constants are constructed, so
	 * this call sees every constant. The field is built once per class load and shared by all
	 * fromValue calls. A constructor that read it would see null.
	 */
	public static final EnumValues<ParametroGeralEnum, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(ParametroGeralEnum.class);
	
	/**
	 * The stored code for this constant. It is returned by getValue and therefore becomes the JSON
	 * form, so its text is the key that external data must carry.
	 */
	private final String parametro;

	private final String descricao;

	/**
	 * Boxed Boolean, but every constant passes a true or false literal, so it is never null for
	 * the constants listed here.
	 */
	private final Boolean possuiValorPadrao;

	/**
	 * Enum constructors are implicitly private and run once per constant during class
	 * initialization. They only assign the three final fields; reading ENUM_VALUES here would give
	 * null, since that field is assigned after every constant is built.
	 */
	ParametroGeralEnum(String parametro, String descricao, Boolean possuiValorPadrao) {
		this.parametro = parametro;
		this.descricao = descricao;
		this.possuiValorPadrao = possuiValorPadrao;
	}

	@JsonCreator
	public static ParametroGeralEnum fromValue(String parametro) {
		return ENUM_VALUES.getEnum(parametro);
	}

	@JsonValue
	@Override
	public String getValue() {
		return parametro;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	public Boolean possuiValorPadrao() {
		return possuiValorPadrao;
	}
}
