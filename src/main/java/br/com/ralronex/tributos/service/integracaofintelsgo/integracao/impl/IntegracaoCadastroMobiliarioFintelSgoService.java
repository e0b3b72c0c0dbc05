/*
 * Builds the SQL for a business-register extraction and turns its rows into DTOs. getSql and
 * getCountSql load a classpath script, Oracle or PostgreSQL by database type, and put a filter
 * fragment into it with String.format, so the count and the data query always share the same
 * filter. getMapper returns a RowMapper that first copies the scalar columns into a
 * CadastroMobiliarioFintelSgoIntegracaoDTO. It then adds CNAE and activity lists, decoded from a
 * PostgreSQL array of composite records or from Oracle JSON text. No state is kept between calls;
 * the script is read again each time.
 */
package br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaofintelsgo.CadastroMobiliarioFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.FiltroIntegracaoFintelSgoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.MobiliarioAtividadeFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.MobiliarioCnaeFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.ClassificacaoIntegracaoFintelSgo;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.JsonArrayUtils;
import br.com.ralronex.tributos.util.ParseUtils;
import br.com.ralronex.tributos.util.tuple.TupleUtils;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.postgresql.util.PGobject;
import org.springframework.batch.support.DatabaseType;
import org.springframework.jdbc.core.RowMapper;

public class IntegracaoCadastroMobiliarioFintelSgoService
        implements ClassificacaoIntegracaoFintelSgo<CadastroMobiliarioFintelSgoIntegracaoDTO> {

  /**
   * Script used for every database type other than Oracle, null included. It is passed to
   * String.format with one argument, so it must hold exactly one %s where the filter goes, and any
   * literal percent sign in it must be written as %%.
   */
  private static final String SQLPATH_POSTGRES =
          "br/com/ralronex/tributos/repository/integracaofintelsgo/find-mobiliario-fintel-sgo_postgres.sql";
  /**
   * Script used only when the database type equals DatabaseType.ORACLE; the same %s and %% rules
   * apply.
   */
  private static final String SQLPATH_ORACLE =
          "br/com/ralronex/tributos/repository/integracaofintelsgo/find-mobiliario-fintel-sgo_oracle.sql";

  /**
   * The file is read from the classpath on every call, with no caching here. A null databaseType
   * fails the equals test and falls back to the PostgreSQL script.
   */
  private String sourceSqlFile(final DatabaseType databaseType) {
    String path = DatabaseType.ORACLE.equals(databaseType) ? SQLPATH_ORACLE : SQLPATH_POSTGRES;
    return FileUtils.readResourceAsString(path);
  }

  @Override
  public String getCountSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
    // Uses the same script and filter as getSql, so the count covers exactly the rows the data
    // query returns.
    final String sql = sourceSqlFile(databaseType);
    final String sqlFiltro =
            getBuildFiltro(
                    filtro.getDataInicial(),
                    filtro.getDataFinal(),
                    filtro.getTipoCadastro(),
                    filtro.getCadastroGeral());
    // The filter text replaces the script's single %s; an empty filter leaves the script
    // unfiltered.
    final String sqlFinal = String.format(sql, sqlFiltro);

    // Wraps the whole filtered query as a named derived table, so the count holds whatever joins,
    // grouping or ordering the script has. For example, a script returning 120 rows gives a count
    // of 120.
    return String.format("SELECT COUNT(*) FROM ( %s ) count_query", sqlFinal);
  }

  @Override
  public String getSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
    // Same steps as getCountSql without the COUNT wrapper. A null filtro fails here when its
    // getters are called.
    final String sql = sourceSqlFile(databaseType);
    final String sqlFiltro =
            getBuildFiltro(
                    filtro.getDataInicial(),
                    filtro.getDataFinal(),
                    filtro.getTipoCadastro(),
                    filtro.getCadastroGeral());

    return String.format(sql, sqlFiltro);
  }

  @Override
  public RowMapper<CadastroMobiliarioFintelSgoIntegracaoDTO> getMapper(
          final DatabaseType databaseType) {
    // databaseType is captured by the lambda, and the Oracle check is made again for each row. The
    // choice sets how the nested lists are decoded, not the scalar columns.
    return (rs, rowNum) -> {
      final boolean oracle = DatabaseType.ORACLE.equals(databaseType);
      final CadastroMobiliarioFintelSgoIntegracaoDTO mobiliario =
              this.mapperMobiliario(rs);

      // Oracle returns the nested lists as JSON strings. The other path reads them as SQL arrays
      // of composite values, so the two decoders cannot be swapped.
      if (oracle) {
        mobiliario.setCnaes(this.mapperCnaeOracle(rs));
        mobiliario.setAtividades(this.mapperAtividadeOracle(rs));
      } else {
        mobiliario.setCnaes(this.mapperCnae(rs));
        mobiliario.setAtividades(this.mapperAtividade(rs));
      }
      return mobiliario;
    };
  }

  /**
   * Each column is read with getString. A SQL NULL leaves the setter uncalled, so the DTO keeps
   * its default, while a non-null value goes through ParseUtils or DateUtils first. The column
   * labels must match the aliases in both SQL scripts, and a missing label makes the JDBC driver
   * throw an SQLException.
   */
  private CadastroMobiliarioFintelSgoIntegracaoDTO mapperMobiliario(final ResultSet rs)
          throws SQLException {
    CadastroMobiliarioFintelSgoIntegracaoDTO mobiliario =
            new CadastroMobiliarioFintelSgoIntegracaoDTO();

    // Dates arrive as text and are parsed by DateUtils.stringToLocalDate. Both scripts must
    // therefore format dates in the pattern that method expects.
    Optional.ofNullable(rs.getString("DataAlvara"))
            .map(DateUtils::stringToLocalDate)
            .ifPresent(mobiliario::setDataAlvara);
    Optional.ofNullable(rs.getString("SuperSimples")).ifPresent(mobiliario::setSuperSimples);
    Optional.ofNullable(rs.getString("SubstituicaoTributaria"))
            .ifPresent(mobiliario::setSubstituicaoTributaria);
    Optional.ofNullable(rs.getString("DispensaNotaFiscal"))
            .ifPresent(mobiliario::setDispensaNotaFiscal);
    Optional.ofNullable(rs.getString("TipoOperacao")).ifPresent(mobiliario::setTipoOperacao);
    // Numeric identifiers are also read as text and converted with ParseUtils.parseLong. Values
    // are never read with getLong here, which also keeps SQL NULL apart from zero.
    Optional.ofNullable(rs.getString("IdNotificacaoFiscalizacao"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setIdNotificacaoFiscalizacao);
    Optional.ofNullable(rs.getString("TipoCadastro"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setTipoCadastro);
    Optional.ofNullable(rs.getString("CadastroGeral"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setCadastroGeral);
    Optional.ofNullable(rs.getString("PessoaMobiliario"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setPessoaMobiliario);
    Optional.ofNullable(rs.getString("CnpjCpf")).ifPresent(mobiliario::setCnpjCpf);
    Optional.ofNullable(rs.getString("Nome")).ifPresent(mobiliario::setNome);
    Optional.ofNullable(rs.getString("Estimado")).ifPresent(mobiliario::setEstimado);
    Optional.ofNullable(rs.getString("Municipio")).ifPresent(mobiliario::setMunicipio);
    Optional.ofNullable(rs.getString("Arbit")).ifPresent(mobiliario::setArbit);
    Optional.ofNullable(rs.getString("Arbit2")).ifPresent(mobiliario::setArbit2);
    Optional.ofNullable(rs.getString("Arbit3")).ifPresent(mobiliario::setArbit3);
    Optional.ofNullable(rs.getString("TipoLogradouro")).ifPresent(mobiliario::setTipoLogradouro);
    Optional.ofNullable(rs.getString("Logradouro")).ifPresent(mobiliario::setLogradouro);
    Optional.ofNullable(rs.getString("Numero")).ifPresent(mobiliario::setNumero);
    Optional.ofNullable(rs.getString("ComplementoCadGeral"))
            .ifPresent(mobiliario::setComplementoCadGeral);
    Optional.ofNullable(rs.getString("Bairro")).ifPresent(mobiliario::setBairro);
    Optional.ofNullable(rs.getString("Cidade")).ifPresent(mobiliario::setCidade);
    Optional.ofNullable(rs.getString("Uf")).ifPresent(mobiliario::setUf);
    Optional.ofNullable(rs.getString("Cep")).map(ParseUtils::parseLong).ifPresent(mobiliario::setCep);
    Optional.ofNullable(rs.getString("CodigoCgcm"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setCodigoCgcm);
    Optional.ofNullable(rs.getString("InscricaoCadastral"))
            .ifPresent(mobiliario::setInscricaoCadastral);
    Optional.ofNullable(rs.getString("ZonaInsc")).ifPresent(mobiliario::setZonaInsc);
    Optional.ofNullable(rs.getString("QuadraInsc")).ifPresent(mobiliario::setQuadraInsc);
    // Unlike the other date columns, DataInsc is passed on as the raw string with no conversion.
    Optional.ofNullable(rs.getString("DataInsc")).ifPresent(mobiliario::setDataInsc);
    Optional.ofNullable(rs.getString("TaxaLocalizacao"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setTaxaLocalizacao);
    // Area values go through ParseUtils.parseBigDecimal rather than parseLong, so a decimal part
    // is kept.
    Optional.ofNullable(rs.getString("AreaUtilizada"))
            .map(ParseUtils::parseBigDecimal)
            .ifPresent(mobiliario::setAreaUtilizada);
    Optional.ofNullable(rs.getString("CodigoBombeiro"))
            .ifPresent(mobiliario::setCodigoBombeiro);
    Optional.ofNullable(rs.getString("AreaBombeiro"))
            .map(ParseUtils::parseBigDecimal)
            .ifPresent(mobiliario::setAreaBombeiro);
    Optional.ofNullable(rs.getString("QtdAptos")).ifPresent(mobiliario::setQtdAptos);
    Optional.ofNullable(rs.getString("NumEmpregados"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setNumEmpregados);
    Optional.ofNullable(rs.getString("QualiSuper")).ifPresent(mobiliario::setQualiSuper);
    Optional.ofNullable(rs.getString("QualiTec")).ifPresent(mobiliario::setQualiTec);
    Optional.ofNullable(rs.getString("ComAmb"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setComAmb);
    Optional.ofNullable(rs.getString("QtdComAmb")).ifPresent(mobiliario::setQtdComAmb);
    Optional.ofNullable(rs.getString("OcupSolo"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setOcupSolo);
    Optional.ofNullable(rs.getString("QtdOcupSolo")).ifPresent(mobiliario::setQtdOcupSolo);
    Optional.ofNullable(rs.getString("NumSocios")).ifPresent(mobiliario::setNumSocios);
    Optional.ofNullable(rs.getString("SituacaoEstabelecimento"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setSituacaoEstabelecimento);
    Optional.ofNullable(rs.getString("NumeroAlvara"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setNumeroAlvara);
    Optional.ofNullable(rs.getString("DataValidadeAlvara"))
            .map(DateUtils::stringToLocalDate)
            .ifPresent(mobiliario::setDataValidadeAlvara);
    Optional.ofNullable(rs.getString("DataAbertura"))
            .map(DateUtils::stringToLocalDate)
            .ifPresent(mobiliario::setDataAbertura);
    Optional.ofNullable(rs.getString("DataEncerramento"))
            .map(DateUtils::stringToLocalDate)
            .ifPresent(mobiliario::setDataEncerramento);
    Optional.ofNullable(rs.getString("ProtocoloAbertura"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setProtocoloAbertura);
    Optional.ofNullable(rs.getString("DataProtocoloAbertura"))
            .map(DateUtils::stringToLocalDate)
            .ifPresent(mobiliario::setDataProtocoloAbertura);
    Optional.ofNullable(rs.getString("DataAuditoriaInicio"))
            .map(DateUtils::stringToLocalDate)
            .ifPresent(mobiliario::setDataAuditoriaInicio);
    Optional.ofNullable(rs.getString("DataAuditoriaFim"))
            .map(DateUtils::stringToLocalDate)
            .ifPresent(mobiliario::setDataAuditoriaFim);
    Optional.ofNullable(rs.getString("DataHomologacao"))
            .map(DateUtils::stringToLocalDate)
            .ifPresent(mobiliario::setDataHomologacao);
    Optional.ofNullable(rs.getString("CodigoFiscal"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setCodigoFiscal);
    Optional.ofNullable(rs.getString("NomeFiscal")).ifPresent(mobiliario::setNomeFiscal);
    Optional.ofNullable(rs.getString("Notificacao"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setNotificacao);
    Optional.ofNullable(rs.getString("AnoNotificacao"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setAnoNotificacao);
    Optional.ofNullable(rs.getString("IdAutoInfracaoFiscal"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setIdAutoInfracaoFiscal);
    Optional.ofNullable(rs.getString("EmiteNotaFiscal")).ifPresent(mobiliario::setEmiteNotaFiscal);
    Optional.ofNullable(rs.getString("CmcResponsavel"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setCmcResponsavel);
    Optional.ofNullable(rs.getString("Email")).ifPresent(mobiliario::setEmail);
    Optional.ofNullable(rs.getString("Telefone")).ifPresent(mobiliario::setTelefone);
    Optional.ofNullable(rs.getString("DataAlteracao"))
            .map(DateUtils::stringToLocalDate)
            .ifPresent(mobiliario::setDataAlteracao);
    // Atividade1 to Atividade4 and CodigoIss1 to CodigoIss3 are flat columns. They are set apart
    // from the nested activity list that getMapper builds afterwards.
    Optional.ofNullable(rs.getString("Atividade1"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setAtividade1);
    Optional.ofNullable(rs.getString("Atividade2"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setAtividade2);
    Optional.ofNullable(rs.getString("Atividade3"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setAtividade3);
    Optional.ofNullable(rs.getString("Atividade4"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setAtividade4);
    Optional.ofNullable(rs.getString("CodigoIss1"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setCodigoIss1);
    Optional.ofNullable(rs.getString("CodigoIss2"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setCodigoIss2);
    Optional.ofNullable(rs.getString("CodigoIss3"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setCodigoIss3);
    Optional.ofNullable(rs.getString("ExclusaoLogica")).ifPresent(mobiliario::setExclusaoLogica);
    Optional.ofNullable(rs.getString("AtividadePrincipal"))
            .ifPresent(mobiliario::setAtividadePrincipal);
    Optional.ofNullable(rs.getString("ObservacaoAlvara"))
            .ifPresent(mobiliario::setObservacaoAlvara);
    Optional.ofNullable(rs.getString("TipoCadastroImobiliario"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setTipoCadastroImobiliario);
    Optional.ofNullable(rs.getString("CadastroGeralImobiliario"))
            .map(ParseUtils::parseLong)
            .ifPresent(mobiliario::setCadastroGeralImobiliario);

    return mobiliario;
  }

  /**
   * Decodes the PostgreSQL "atividades" column, an array whose elements are PGobject composite
   * records. TupleUtils.parse splits each record's text into positional strings: 0 type, 1 general
   * register, 2 activity, 3 description, 4 principal flag. Rows are de-duplicated by the first
   * three positions, and the first occurrence wins.
   */
  private List<MobiliarioAtividadeFintelSgoIntegracaoDTO> mapperAtividade(final ResultSet rs)
          throws SQLException {
    HashMap<String, MobiliarioAtividadeFintelSgoIntegracaoDTO> atividadeMapeado = new HashMap<>();

    // A SQL NULL array gives Collections.emptyList(), which is immutable, so callers must not add
    // to the returned list in that case.
    Array atividadeArray = rs.getArray("atividades");
    if (atividadeArray == null) {
      return Collections.emptyList();
    }

    // Elements that are not PGobject instances are skipped without error, as are records whose
    // text value is null.
    Object[] atividades = (Object[]) atividadeArray.getArray();
    for (Object element : atividades) {
      if (element instanceof PGobject pgObj) {
        String tuple = pgObj.getValue();
        if (Objects.isNull(tuple)) {
          continue;
        }

        List<String> atividade = TupleUtils.parse(tuple);
        // The key joins positions 0 to 2 with hyphens. For example, a record (1,42,7,Comercio,S)
        // gives "1-42-7", and a null position shows as "null" in the key.
        String id = String.format("%s-%s-%s", atividade.get(0), atividade.get(1), atividade.get(2));

        // The DTO is built only the first time a key is seen. A later duplicate such as a second
        // "1-42-7" record is dropped, even if its description or principal flag differ.
        atividadeMapeado.computeIfAbsent(
                id,
                k -> {
                  MobiliarioAtividadeFintelSgoIntegracaoDTO objectAtividade =
                          new MobiliarioAtividadeFintelSgoIntegracaoDTO();

                  Optional.ofNullable(atividade.get(0))
                          .map(ParseUtils::parseLong)
                          .ifPresent(objectAtividade::setTipoCadastro);
                  Optional.ofNullable(atividade.get(1))
                          .map(ParseUtils::parseLong)
                          .ifPresent(objectAtividade::setCadastroGeral);
                  Optional.ofNullable(atividade.get(2))
                          .map(ParseUtils::parseLong)
                          .ifPresent(objectAtividade::setAtividade);
                  Optional.ofNullable(atividade.get(3)).ifPresent(objectAtividade::setDescAtividade);
                  Optional.ofNullable(atividade.get(4))
                          .ifPresent(objectAtividade::setAtividadePrincipal);

                  return objectAtividade;
                });
      }
    }

    // HashMap iteration order is unspecified, so the values are sorted by getId to give the same
    // order on every run.
    final List<MobiliarioAtividadeFintelSgoIntegracaoDTO> list =
            new ArrayList<>(atividadeMapeado.values());
    list.sort(Comparator.comparing(MobiliarioAtividadeFintelSgoIntegracaoDTO::getId));
    return list;
  }

  /**
   * Oracle form of mapperAtividade. The "atividades" column holds JSON text, which JsonArrayUtils
   * turns into one map per element. Fields are looked up by lowercase keys (tipocadastro,
   * cadastrogeral, atividade, desc_atividade, atividadeprincipal), which must match the Oracle
   * script's JSON keys.
   */
  private List<MobiliarioAtividadeFintelSgoIntegracaoDTO> mapperAtividadeOracle(
          final ResultSet rs) throws SQLException {
    HashMap<String, MobiliarioAtividadeFintelSgoIntegracaoDTO> atividadeMapeado = new HashMap<>();
    for (Map<String, Object> atividade :
            JsonArrayUtils.parseJsonArray(rs.getString("atividades"))) {
      // Same hyphen-joined key as the PostgreSQL path, so duplicates are handled the same way on
      // both databases.
      String id =
              String.format(
                      "%s-%s-%s",
                      JsonArrayUtils.value(atividade, "tipocadastro"),
                      JsonArrayUtils.value(atividade, "cadastrogeral"),
                      JsonArrayUtils.value(atividade, "atividade"));

      atividadeMapeado.computeIfAbsent(
              id,
              k -> {
                MobiliarioAtividadeFintelSgoIntegracaoDTO objectAtividade =
                        new MobiliarioAtividadeFintelSgoIntegracaoDTO();
                Optional.ofNullable(JsonArrayUtils.value(atividade, "tipocadastro"))
                        .map(ParseUtils::parseLong)
                        .ifPresent(objectAtividade::setTipoCadastro);
                Optional.ofNullable(JsonArrayUtils.value(atividade, "cadastrogeral"))
                        .map(ParseUtils::parseLong)
                        .ifPresent(objectAtividade::setCadastroGeral);
                Optional.ofNullable(JsonArrayUtils.value(atividade, "atividade"))
                        .map(ParseUtils::parseLong)
                        .ifPresent(objectAtividade::setAtividade);
                Optional.ofNullable(JsonArrayUtils.value(atividade, "desc_atividade"))
                        .ifPresent(objectAtividade::setDescAtividade);
                Optional.ofNullable(JsonArrayUtils.value(atividade, "atividadeprincipal"))
                        .ifPresent(objectAtividade::setAtividadePrincipal);

                return objectAtividade;
              });
    }

    final List<MobiliarioAtividadeFintelSgoIntegracaoDTO> list =
            new ArrayList<>(atividadeMapeado.values());
    list.sort(Comparator.comparing(MobiliarioAtividadeFintelSgoIntegracaoDTO::getId));
    return list;
  }

  /**
   * Decodes the PostgreSQL "cnaes" array of composite records into positions 0 to 6: type, general
   * register, code, description, principal flag, inactive flag, risk grade. A record with fewer
   * than seven fields makes List.get throw an IndexOutOfBoundsException.
   */
  private List<MobiliarioCnaeFintelSgoIntegracaoDTO> mapperCnae(final ResultSet rs)
          throws SQLException {
    HashMap<String, MobiliarioCnaeFintelSgoIntegracaoDTO> cnaeMapeado = new HashMap<>();

    Array cnaesArray = rs.getArray("cnaes");
    if (cnaesArray == null) {
      return Collections.emptyList();
    }

    Object[] cnaes = (Object[]) cnaesArray.getArray();
    for (Object element : cnaes) {
      if (element instanceof PGobject pgObj) {
        String tuple = pgObj.getValue();
        if (Objects.isNull(tuple)) {
          continue;
        }

        List<String> cnae = TupleUtils.parse(tuple);
        // Key built from type, general register and CNAE code. For example, (1,42,4711302,...)
        // gives "1-42-4711302".
        String id = String.format("%s-%s-%s", cnae.get(0), cnae.get(1), cnae.get(2));

        // containsKey followed by put keeps the first record for each key, the same effect as
        // computeIfAbsent in the activity mapper.
        if (!cnaeMapeado.containsKey(id)) {
          MobiliarioCnaeFintelSgoIntegracaoDTO objectCnae = new MobiliarioCnaeFintelSgoIntegracaoDTO();

          Optional.ofNullable(cnae.get(0))
                  .map(ParseUtils::parseLong)
                  .ifPresent(objectCnae::setTipoCadastro);
          Optional.ofNullable(cnae.get(1))
                  .map(ParseUtils::parseLong)
                  .ifPresent(objectCnae::setCadastroGeral);
          Optional.ofNullable(cnae.get(2)).map(ParseUtils::parseLong).ifPresent(objectCnae::setCodigo);
          Optional.ofNullable(cnae.get(3)).ifPresent(objectCnae::setDescCnae);
          Optional.ofNullable(cnae.get(4)).ifPresent(objectCnae::setCnaePrincipal);
          // The inactive flag and risk grade are stored as the text they arrive in, with no
          // parsing.
          Optional.ofNullable(cnae.get(5)).ifPresent(objectCnae::setInativo);
          Optional.ofNullable(cnae.get(6)).ifPresent(objectCnae::setGrauRisco);

          cnaeMapeado.put(id, objectCnae);
        }
      }
    }

    // Sorted by getId because the HashMap values come out in no fixed order.
    final List<MobiliarioCnaeFintelSgoIntegracaoDTO> list = new ArrayList<>(cnaeMapeado.values());
    list.sort(Comparator.comparing(MobiliarioCnaeFintelSgoIntegracaoDTO::getId));

    return list;
  }

  /**
   * Oracle form of mapperCnae, reading JSON text from "cnaes". It uses the lowercase keys
   * tipocadastro, cadastrogeral, codigo, desc_cnae, cnaeprincipal, inativo and graurisco.
   */
  private List<MobiliarioCnaeFintelSgoIntegracaoDTO> mapperCnaeOracle(final ResultSet rs)
          throws SQLException {
    HashMap<String, MobiliarioCnaeFintelSgoIntegracaoDTO> cnaeMapeado = new HashMap<>();
    for (Map<String, Object> cnae : JsonArrayUtils.parseJsonArray(rs.getString("cnaes"))) {
      String id =
              String.format(
                      "%s-%s-%s",
                      JsonArrayUtils.value(cnae, "tipocadastro"),
                      JsonArrayUtils.value(cnae, "cadastrogeral"),
                      JsonArrayUtils.value(cnae, "codigo"));

      // A key already present means a duplicate CNAE for the same register, so only the first one
      // is kept.
      if (cnaeMapeado.containsKey(id)) {
        continue;
      }

      MobiliarioCnaeFintelSgoIntegracaoDTO objectCnae = new MobiliarioCnaeFintelSgoIntegracaoDTO();
      Optional.ofNullable(JsonArrayUtils.value(cnae, "tipocadastro"))
              .map(ParseUtils::parseLong)
              .ifPresent(objectCnae::setTipoCadastro);
      Optional.ofNullable(JsonArrayUtils.value(cnae, "cadastrogeral"))
              .map(ParseUtils::parseLong)
              .ifPresent(objectCnae::setCadastroGeral);
      Optional.ofNullable(JsonArrayUtils.value(cnae, "codigo"))
              .map(ParseUtils::parseLong)
              .ifPresent(objectCnae::setCodigo);
      Optional.ofNullable(JsonArrayUtils.value(cnae, "desc_cnae"))
              .ifPresent(objectCnae::setDescCnae);
      Optional.ofNullable(JsonArrayUtils.value(cnae, "cnaeprincipal"))
              .ifPresent(objectCnae::setCnaePrincipal);
      Optional.ofNullable(JsonArrayUtils.value(cnae, "inativo")).ifPresent(objectCnae::setInativo);
      Optional.ofNullable(JsonArrayUtils.value(cnae, "graurisco"))
              .ifPresent(objectCnae::setGrauRisco);

      cnaeMapeado.put(id, objectCnae);
    }

    final List<MobiliarioCnaeFintelSgoIntegracaoDTO> list = new ArrayList<>(cnaeMapeado.values());
    list.sort(Comparator.comparing(MobiliarioCnaeFintelSgoIntegracaoDTO::getId));

    return list;
  }

  /**
   * Returns text meant for the script's %s. Each condition starts with " and ", so the script must
   * already have a WHERE clause before the placeholder. Each pair of parameters counts only when
   * both are non-null; for example, only dataInicial set adds no date condition. With nothing
   * usable, the result is "" and the query is not filtered.
   */
  private String getBuildFiltro(
          final LocalDate dataInicial,
          final LocalDate dataFinal,
          final Long tipoCadastro,
          final Long cadastroGeral) {
    String filtro = "";
    if (Objects.nonNull(dataInicial) && Objects.nonNull(dataFinal)) {
      // The date range matches a row whose alteration date or inclusion date falls inside it. The
      // bounds are placed as quoted literals, so the column comparison relies on the database
      // converting that text.
      filtro =
              " and "
                      + "((tcg.dataalteracao between ':dataInicial' and ':dataFinal')  or "
                      + "(tcg.datainclusao between ':dataInicial' and ':dataFinal'))";
      // String.replace changes every occurrence, so both ranges get the same bounds, written in
      // the format DateUtils.localDateToString produces.
      filtro = filtro.replace(":dataInicial", DateUtils.localDateToString(dataInicial));
      filtro = filtro.replace(":dataFinal", DateUtils.localDateToString(dataFinal));
    }
    if (Objects.nonNull(tipoCadastro) && Objects.nonNull(cadastroGeral)) {
      // Appended after any date condition, so both filters can apply together.
      filtro =
              filtro
                      + " and "
                      + "(tcg.tipocadastro = :tipoCadastro and tcg.cadastrogeral = :cadastroGeral)";
      // Values are placed as literal numbers. For example, tipoCadastro 2 and cadastroGeral 150
      // give " and (tcg.tipocadastro = 2 and tcg.cadastrogeral = 150)".
      filtro = filtro.replace(":tipoCadastro", String.valueOf(tipoCadastro));
      filtro = filtro.replace(":cadastroGeral", String.valueOf(cadastroGeral));
    }
    return filtro;
  }
}
