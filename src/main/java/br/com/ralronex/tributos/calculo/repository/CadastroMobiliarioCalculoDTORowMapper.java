/*
 * Turns one row of the calculation query into a CadastroMobiliarioCalculoDTO holding a
 * MobiliarioDTO plus one activity, one CNAE and one service DTO, each filled from its own group of
 * prefixed column aliases. The repository's cadastros method passes a new instance of this mapper
 * to NamedParameterJdbcTemplate.query. Its loadCadastros method then groups the mapped rows by the
 * root id, so several rows for the same register become children of one root. No state is kept
 * between calls, and each mapRow call builds fresh objects.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.calculo.dto.CadastroMobiliarioCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.MobiliarioAtividadeDTO;
import br.com.ralronex.tributos.calculo.dto.MobiliarioCnaeDTO;
import br.com.ralronex.tributos.calculo.dto.MobiliarioDTO;
import br.com.ralronex.tributos.calculo.dto.MobiliarioServicoDTO;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Extends the bean-property mapper only to fix the target class. mapRow is overridden without
 * calling super, so every column-to-field mapping is written out below, and a new DTO field is
 * filled only if it is added here by hand.
 */
public class CadastroMobiliarioCalculoDTORowMapper extends RalronexBeanPropertyRowMapper<CadastroMobiliarioCalculoDTO> {

    public CadastroMobiliarioCalculoDTORowMapper() {
        super(CadastroMobiliarioCalculoDTO.class);
    }

    /**
     * Columns are read by exact alias, so the SQL template must expose every alias named here. A
     * direct rs.getLong on a label that is absent from the result set throws SQLException under
     * JDBC.
     */
    @Override
    public CadastroMobiliarioCalculoDTO mapRow(ResultSet rs, int rowNumber) throws SQLException {
        final CadastroMobiliarioCalculoDTO root = new CadastroMobiliarioCalculoDTO();
        // Type and general register go onto the root as well as onto the nested cadastro, because
        // the repository's buildRoot reads them from the root of the first row of each group.
        root.setTipoCadastro(RowMapperUtils.getvalue(rs, "cm_tipocadastro", ResultSet::getLong));
        root.setCadastroGeral(RowMapperUtils.getvalue(rs, "cm_cadastrogeral", ResultSet::getLong));
        // rs.getLong gives 0 when id is SQL NULL. This value is the key loadCadastros groups on,
        // so rows sharing an id end up under one CadastroCalculoRoot.
        root.setId(rs.getLong("id"));
        final MobiliarioDTO cadastro = new MobiliarioDTO();
        cadastro.setId(rs.getLong("id"));
        cadastro.setId(RowMapperUtils.getvalue(rs, "id", ResultSet::getLong));
        cadastro.setTipocadastro(RowMapperUtils.getvalue(rs, "cm_tipocadastro", ResultSet::getLong));
        cadastro.setCadastrogeral(RowMapperUtils.getvalue(rs, "cm_cadastrogeral", ResultSet::getLong));
        cadastro.setRegistrofederal(RowMapperUtils.getvalue(rs, "cm_registrofederal", ResultSet::getString));
        cadastro.setJuntacomercial(RowMapperUtils.getvalue(rs, "cm_juntacomercial", ResultSet::getString));
        cadastro.setInscricaoestadual(RowMapperUtils.getvalue(rs, "cm_inscricaoestadual", ResultSet::getString));
        cadastro.setNumeroregistro(RowMapperUtils.getvalue(rs, "cm_numeroregistro", ResultSet::getString));
        cadastro.setMicroempresa(RowMapperUtils.getvalue(rs, "cm_microempresa", ResultSet::getString));
        cadastro.setAreautilizada(RowMapperUtils.getvalue(rs, "cm_areautilizada", ResultSet::getDouble));
        cadastro.setDataabertura(RowMapperUtils.getvalue(rs, "cm_dataabertura", ResultSet::getString));
        cadastro.setDatavalidadealvara(RowMapperUtils.getvalue(rs, "cm_datavalidadealvara", ResultSet::getString));
        cadastro.setDataencerramento(RowMapperUtils.getvalue(rs, "cm_dataencerramento", ResultSet::getString));
        cadastro.setDataultimafiscalizacao(RowMapperUtils.getvalue(rs, "cm_dataultimafiscalizacao", ResultSet::getString));
        cadastro.setCategoriamobiliario(RowMapperUtils.getvalue(rs, "cm_categoriamobiliario", ResultSet::getLong));
        cadastro.setClassificacaomobiliario(RowMapperUtils.getvalue(rs, "cm_classificacaomobiliario", ResultSet::getLong));
        cadastro.setDataalvara(RowMapperUtils.getvalue(rs, "cm_dataalvara", ResultSet::getString));
        cadastro.setTipocadastroimobiliario(RowMapperUtils.getvalue(rs, "cm_tipocadastroimobiliario", ResultSet::getLong));
        cadastro.setCadastrogeralimobiliario(RowMapperUtils.getvalue(rs, "cm_cadastrogeralimobiliario", ResultSet::getLong));
        cadastro.setExercicioalvara(RowMapperUtils.getvalue(rs, "cm_exercicioalvara", ResultSet::getLong));
        cadastro.setNumeroalvara(RowMapperUtils.getvalue(rs, "cm_numeroalvara", ResultSet::getLong));
        cadastro.setQuantidadefuncionario(RowMapperUtils.getvalue(rs, "cm_qtdefuncionario", ResultSet::getLong));
        cadastro.setCmcresponsavel(RowMapperUtils.getvalue(rs, "cm_cmcresponsavel", ResultSet::getLong));
        cadastro.setAreapublicidade1(RowMapperUtils.getvalue(rs, "cm_areapublicidade1", ResultSet::getDouble));
        cadastro.setAreapublicidade2(RowMapperUtils.getvalue(rs, "cm_areapublicidade2", ResultSet::getDouble));
        cadastro.setDataauditoriainicio(RowMapperUtils.getvalue(rs, "cm_dataauditoriainicio", ResultSet::getString));
        cadastro.setDataauditoriafim(RowMapperUtils.getvalue(rs, "cm_dataauditoriafim", ResultSet::getString));
        cadastro.setDatahomologacao(RowMapperUtils.getvalue(rs, "cm_datahomologacao", ResultSet::getString));
        cadastro.setRamoatividade(RowMapperUtils.getvalue(rs, "cm_ramoatividade", ResultSet::getLong));
        cadastro.setAreabombeiro(RowMapperUtils.getvalue(rs, "cm_areabombeiro", ResultSet::getDouble));
        cadastro.setDispensanotafiscal(RowMapperUtils.getvalue(rs, "cm_dispensanotafiscal", ResultSet::getString));
        cadastro.setSubstituicaotributaria(RowMapperUtils.getvalue(rs, "cm_substituicaotributaria", ResultSet::getString));
        cadastro.setUtilizacupomfiscal(RowMapperUtils.getvalue(rs, "cm_utilizacupomfiscal", ResultSet::getString));
        cadastro.setIdnaturezajuridica(RowMapperUtils.getvalue(rs, "cm_idnaturezajuridica", ResultSet::getLong));
        cadastro.setAreapatio(RowMapperUtils.getvalue(rs, "cm_areapatio", ResultSet::getDouble));
        cadastro.setAreaconstruida(RowMapperUtils.getvalue(rs, "cm_areaconstruida", ResultSet::getDouble));
        cadastro.setSetorvistoria(RowMapperUtils.getvalue(rs, "cm_setorvistoria", ResultSet::getLong));
        cadastro.setLotacaovistoria(RowMapperUtils.getvalue(rs, "cm_lotacaovistoria", ResultSet::getLong));
        cadastro.setGraurisco(RowMapperUtils.getvalue(rs, "cm_graurisco", ResultSet::getString));
        cadastro.setDatainicioatividades(RowMapperUtils.getvalue(rs, "cm_datainicioatividades", ResultSet::getString));
        cadastro.setPessoamobiliario(RowMapperUtils.getvalue(rs, "cm_pessoamobiliario", ResultSet::getLong));
        // From here the values come from other alias prefixes (cg_, sit_, reg_, hora_, p_, cbo_),
        // but they all still land on the same MobiliarioDTO.
        cadastro.setCidade(RowMapperUtils.getvalue(rs, "cg_cidade", ResultSet::getLong));
        cadastro.setBairro(RowMapperUtils.getvalue(rs, "cg_bairro", ResultSet::getLong));
        cadastro.setDatainclusao(RowMapperUtils.getvalue(rs, "cg_datainclusao", ResultSet::getString));
        cadastro.setDataalteracao(RowMapperUtils.getvalue(rs, "cg_dataalteracao", ResultSet::getString));
        cadastro.setVistoriado(RowMapperUtils.getvalue(rs, "cg_vistoriado", ResultSet::getString));
        cadastro.setVisivelnfse(RowMapperUtils.getvalue(rs, "cg_visivelnfse", ResultSet::getString));
        cadastro.setSituacaomobiliario(RowMapperUtils.getvalue(rs, "sit_situacaomobiliario", ResultSet::getLong));
        cadastro.setTiposituacaomobiliario(RowMapperUtils.getvalue(rs, "sit_tiposituacaomobiliario", ResultSet::getLong));
        cadastro.setIdregimefiscal(RowMapperUtils.getvalue(rs, "reg_idregimefiscal", ResultSet::getLong));
        cadastro.setHorarioespecial(RowMapperUtils.getvalue(rs, "hora_horarioespecial", ResultSet::getLong));
        cadastro.setTipopessoa(RowMapperUtils.getvalue(rs, "p_tipopessoa", ResultSet::getString));
        cadastro.setCbo(RowMapperUtils.getvalue(rs, "cbo_cbo", ResultSet::getString));

        // The activity DTO is created and attached to the root whether or not the row carries an
        // activity.
        final MobiliarioAtividadeDTO atividade = new MobiliarioAtividadeDTO();
        // wasNull reports on the last column read, so it must come directly after this getLong.
        // When atv_atividade is SQL NULL, getLong returns 0 and wasNull is true, so the DTO is
        // attached with codigo, graurisco and totalatividade never set.
        final Long idAtividade = rs.getLong("atv_atividade");
        if (!rs.wasNull()) {
            atividade.setCodigo(idAtividade);
            atividade.setGraurisco(RowMapperUtils.getvalue(rs, "atv_graurisco", ResultSet::getLong));
            atividade.setTotalatividade(RowMapperUtils.getvalue(rs, "atv_quantidade", ResultSet::getLong));
        }
        root.setAtividade(atividade);

        root.setCadastro(cadastro);

        // Same pattern as the activity: a NULL cnae_cnae leaves an unfilled MobiliarioCnaeDTO
        // attached. Callers cannot tell a missing CNAE by getCnae() being null.
        final MobiliarioCnaeDTO cnae = new MobiliarioCnaeDTO();
        final Long idCnae = rs.getLong("cnae_cnae");
        if (!rs.wasNull()) {
            cnae.setCodigo(idCnae);
            cnae.setDatainicio(RowMapperUtils.getvalue(rs, "cnae_datainicio", ResultSet::getString));
            cnae.setDatatermino(RowMapperUtils.getvalue(rs, "cnae_datafim", ResultSet::getString));
            cnae.setTotalcnae(RowMapperUtils.getvalue(rs, "cnae_quantidade", ResultSet::getLong));
            cnae.setGraurisco(RowMapperUtils.getvalue(rs, "cnae_graurisco", ResultSet::getString));
            cnae.setValorbasecalculo(RowMapperUtils.getvalue(rs, "cnae_valorbasecalculo", ResultSet::getDouble));
            cnae.setClassificacaoatividade(RowMapperUtils.getvalue(rs, "cnae_classificacaoatividade", ResultSet::getLong));

            // The maximum risk, maximum base and sanitary columns are copied from each row as the
            // query delivers them. This mapper does no aggregation across rows.
            cnae.setMaiorgraurisco(RowMapperUtils.getvalue(rs, "cnae_maior_graurisco", ResultSet::getString));
            cnae.setMaiorvalorbasecalculo(RowMapperUtils.getvalue(rs, "cnae_maior_valorbasecalculo", ResultSet::getDouble));
            cnae.setPossuivigilanciasanitaria(RowMapperUtils.getvalue(rs, "cnae_possui_vigilanciasanitaria", ResultSet::getDouble));
        }
        root.setCnae(cnae);

        final MobiliarioServicoDTO servico = new MobiliarioServicoDTO();
        // Same NULL test on serv_servico. getLong and wasNull must stay adjacent here too, or
        // another read in between would change what wasNull reports.
        final Long idServico = rs.getLong("serv_servico");
        if (!rs.wasNull()) {
            servico.setCodigo(idServico);
            servico.setTotalservicos(RowMapperUtils.getvalue(rs, "serv_quantidade", ResultSet::getLong));
            servico.setAliquota(RowMapperUtils.getvalue(rs, "serv_aliquota", ResultSet::getDouble));
            servico.setAliquotahomologada(RowMapperUtils.getvalue(rs, "serv_aliquotahomologada", ResultSet::getDouble));
            servico.setBasecalculo(RowMapperUtils.getvalue(rs, "serv_basecalculo", ResultSet::getString));
            servico.setPeriodo(RowMapperUtils.getvalue(rs, "serv_periodo", ResultSet::getString));
            servico.setTiposervico(RowMapperUtils.getvalue(rs, "serv_tiposervico", ResultSet::getString));
        }
        root.setServico(servico);

        // The returned root always has cadastro, atividade, cnae and servico set to non-null
        // objects, whatever the row contained.
        return root;
    }

}
