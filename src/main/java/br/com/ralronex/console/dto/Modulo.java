/*
 * Lists the platform's modules, giving each a string code, a display name, backend and frontend
 * client ids, a URI segment and a business area. Lombok generates the getters and a
 * package-private constructor, so only these constants exist. Lookups scan values() in declaration
 * order and return the first match, either by exact code or by a client id that may be the backend
 * or the frontend one. EnumConverter exposes the code as the enum's value.
 */
package br.com.ralronex.console.dto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.json.update.JsonUpdateEnumKey;

import java.util.Optional;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The annotation names the codigo field, which is the same string that getValue returns.
 */
@JsonUpdateEnumKey(value = "codigo")
@Getter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public enum Modulo implements EnumConverter<Modulo, String> {

  /**
   * Arguments go in field order: code, description, backend client id, frontend client id, uri and
   * area. Constants are grouped by area, and their codes are unique but not in numeric order.
   */
  OXY_PORTAL_CONTRIBUINTE("49", "Portal Contribuinte",
      "portal-contribuinte", "portal-contribuinte", "portal-contribuinte", ModuloArea.ARRECADACAO),
  OXY_TRIBUTOS("52", "Tributos",
      "tributos-backend", "tributos-frontend", "tributos", ModuloArea.ARRECADACAO),
  OXY_PORTAL_SERVICOS("54", "Portal Serviços",
      "portal-servicos", "portal-servicos", "portal-servicos", ModuloArea.ARRECADACAO),
  OXY_ITBI("63", "ITBI",
      "itbi-backend", "itbi-servidor", "itbi", ModuloArea.ARRECADACAO),
  APP_OXY_CIDADAO("64", "Oxy Cidadão",
      "oxy-app", "oxy-app", null, ModuloArea.ARRECADACAO),
  OXY_ISS("84", "ISS",
      "iss-admin-backend", "iss-admin-front", "iss-admin", ModuloArea.ARRECADACAO),
  OXY_FISCALIZACAO("85", "Fiscalização",
      "fiscalizacao-backend", "fiscalizacao-frontend", "fiscalizacao", ModuloArea.ARRECADACAO),
  OXY_ADMIN("86", "Arrecadação Admin",
      "oxy-admin-backend", "oxy-admin", "admin", ModuloArea.ARRECADACAO),

  OXY_FOLHA_PAGAMENTO("67", "Folha Pagamento",
      "folha-pagamento-backend", "folha-pagamento-frontend", "folha-pagamento",
      ModuloArea.RECURSOS_HUMANOS),
  OXY_PORTAL_SERVIDOR("69", "Portal Servidor",
      "portal-servidor", "portal-servidor", "portal-servidor", ModuloArea.RECURSOS_HUMANOS),
  OXY_ESOCIAL("70", "ESocial",
      "esocial-backend", "esocial-frontend", "esocial", ModuloArea.RECURSOS_HUMANOS),

  OXY_ATOS("81", "Atos",
      "atos-backend", "atos-frontend", "atos", ModuloArea.CONTABIL),
  OXY_CUSTOS("60", "Custos",
      "custos-backend", "custos-frontend", "custos", ModuloArea.CONTABIL),
  OXY_ORCAMENTO("66", "Orcamento",
      "orcamento-backend", "orcamento-frontend", "orcamento", ModuloArea.CONTABIL),
  OXY_CONTABIL("53", "Contábil",
      "contabilidade-backend", "contabilidade-frontend", "contabilidade", ModuloArea.CONTABIL),
  /**
   * This constant has the same client ids as OXY_CONTABIL. findByClientId("contabilidade-backend")
   * therefore returns OXY_CONTABIL, because it is declared earlier.
   */
  OXY_CONTABILIDADE("68", "Contabilidade",
      "contabilidade-backend", "contabilidade-frontend", "contabilidade", ModuloArea.CONTABIL),
  OXY_PRESTACAO_CONTAS_PR("82", "Prestação de Contas (PR)",
      "prestacao-contas-pr-backend", "prestacao-contas-pr-frontend", "prestacao-contas-pr",
      ModuloArea.CONTABIL),
  OXY_EFD_REINF("105", "Efd Reinf",
      "efd-reinf-backend", "efd-reinf-frontend", "efd-reinf", ModuloArea.CONTABIL),

  OXY_ALMOXARIFADO("57", "Almoxarifado",
      "almoxarifado-backend", "almoxarifado-frontend", "almoxarifado", ModuloArea.ADMINISTRATIVO),
  OXY_COMPRAS("10", "Compras",
      "compras-backend", "compras-frontend", "compras", ModuloArea.ADMINISTRATIVO),
  OXY_FROTAS("59", "Frotas",
      "frotas-backend", "frotas-frontend", "frotas", ModuloArea.ADMINISTRATIVO),
  OXY_PATRIMONIO("7", "Patrimônio",
      "patrimonio-backend", "patrimonio-frontend", "patrimonio", ModuloArea.ADMINISTRATIVO),
  OXY_PROCESSOS("51", "Protocolo",
      "protocolo-backend", "protocolo-frontend", "protocolo", ModuloArea.ADMINISTRATIVO),
  OXY_OBRAS("25", "Obras",
      "obras-backend", "obras-frontend", "obras", ModuloArea.ADMINISTRATIVO),
  OXY_OUVIDORIA("55", "Ouvidoria",
      "ouvidoria-backend", "ouvidoria-frontend", "ouvidoria", ModuloArea.ADMINISTRATIVO),
  OXY_CONTROLE_INTERNO("12", "Controle interno",
      "controle-interno-backend", "controle-interno-frontend", "controle-interno",
      ModuloArea.ADMINISTRATIVO),

  OXY_SAUDE("83", "Saúde",
      "saude-backend", "saude-frontend", "saude", ModuloArea.SOCIAL),

  OXY_UNICO("90", "Único",
      "unico-backend", "unico-frontend", "unico", ModuloArea.COMUM),
  OXY_PORTAL_TRANSPARENCIA("50", "Portal Transparência",
      "portal-transparencia", "portal-transparencia", null, ModuloArea.COMUM),
  OXY_MINHA_CONTA("97", "Minha Conta",
      "minha-conta-frontend", "minha-conta-frontend", null, ModuloArea.COMUM),
  OXY_CONSOLE("98", "Console",
      "console-frontend", "console-frontend", null, ModuloArea.COMUM),
  OXY_PAINEL("99", "Painel",
      "painel-backend", "painel-frontend", "painel", ModuloArea.COMUM),
  OXY_PORTAL("100", "Portal da prefeitura",
      "oxy-portal-backend", "oxy-portal-frontend", null, ModuloArea.COMUM),
  /**
   * From here down, several constants have no frontend client id.
   */
  OXY_REPORT_EXECUTOR("101", "Report executor",
      "report-executor-backend", null, "report-executor", ModuloArea.COMUM),
  OXY_PROCURADORIA("102", "Procuradoria",
      "procuradoria-backend", null, null, ModuloArea.COMUM),
  OXY_PROCESSOS_DIGITAIS("103", "Processos Digitais",
      "processos-digitais-backend", null, null, ModuloArea.COMUM),
  OXY_REPOSITORY("104", "Repository",
      "repository-backend", null, "repository", ModuloArea.COMUM);

  /**
   * A code is a decimal string such as "7" or "105". It is compared as text, not as a number.
   */
  private final String codigo;
  private final String descricao;
  /**
   * Every constant sets this field, which is why findByClientId calls equals on it without a null
   * check.
   */
  private final String backendClientId;
  private final String frontendClientId;
  private final String uri;
  private final ModuloArea area;

  /**
   * Matching is exact string equality, so "7" finds OXY_PATRIMONIO while "07" or " 7" finds
   * nothing. A null argument gives an empty Optional, because String.equals(null) is false.
   */
  public static Optional<Modulo> findByCodigo(String codigo) {
    return Stream.of(Modulo.values())
        .filter(modulo -> modulo.codigo.equals(codigo))
        .findFirst();
  }

  /**
   * Either id can match, and the first declared constant wins. For "portal-contribuinte", the
   * backend and frontend ids are equal, so OXY_PORTAL_CONTRIBUINTE is found on its backend id. A
   * null clientId matches nothing.
   */
  public static Optional<Modulo> findByClientId(String clientId) {
    // some modules have no frontend client id
    return Stream.of(Modulo.values())
        .filter(modulo -> modulo.backendClientId.equals(clientId)
            || (modulo.frontendClientId != null && modulo.frontendClientId.equals(clientId)))
        .findFirst();
  }

  @Override
  public String getValue() {
    // Returns the code rather than the constant name, so converted values are strings like "52"
    // and not "OXY_TRIBUTOS".
    return codigo;
  }

}
