-- Fintel SGO integration, construction projects (PostgreSQL): one row per projeto, with its data,
-- situation, constructor (the project person) and address, and arrays of row values with these
-- fields in order: itens (entidade, exercicioprojeto, projeto, tipocadastro, cadastrogeral,
-- tipoprojeto, data, projetoitem, itemconstrucaocivil, utilizacao, tipoconstrucao, area); debitos
-- (entidade, exercicioprojeto, projeto, exercicio, guiarecolhimento, subdivida, parcela,
-- datavencimento, valor, sigla, situacaodebito, parcelado, reparcelado, mesreferencia, tipo);
-- documentos (entidade, tipodocumento, documento, exercicio_documento, dataemissao_doc,
-- exercicioprojeto, projeto, cancelado). The :filtro text is replaced by the caller with a WHERE
-- clause (or nothing) over p (tribprojeto) and doc (tribdocumento of the project).
select
       p.entidade as entidade,
       p.exercicio as exercicioProjeto,
       p.projeto as projeto,
       p.tipocadastro as tipoCadastro,
       p.cadastrogeral as cadastroGeral,
       p.tipoprojeto as tipoProjeto,
       p.data as data,
       p.situacao as situacao,
       case when sp.aprova then 'S' else 'N' end as aprovado,
       p.exercicioprotocolo as exercicioProtocolo,
       p.idprocesso as idProcesso,
       p.projetosubstituido as projetoSubstituido,
       p.exercicioprojetosubstituido as exercicioProjetoSubstituido,
       p.idprocessoisencao as idProcessoIsencao,
       p.exercicioprotocoloisencao as exercicioProtocoloIsencao,
       p.isencao as isencao,
       pc.tipopessoa as tipoPessoaConstrutor,
       pc.pessoa as construtor,
       pc.nome as nomeConstrutor,
       pc.cnpj_cpf as cnpjCpf,
       tl.sigla as sigla,
       lg.descricao as descrLogradouro,
       ep.numero as numero,
       ep.complemento as complemento,
       b.descricao as bairroDescr,
       ep.cep as cep,
       c.descricao as cidade,
       c.unidadefederacao as unidadeFederacao,
       cp.telefoneresidencial as telefoneResidencial,
       (select array_agg(row(p.entidade,
                             p.exercicio,
                             p.projeto,
                             p.tipocadastro,
                             p.cadastrogeral,
                             p.tipoprojeto,
                             p.data,
                             pi.projetoitem,
                             pi.itemconstrucaocivil,
                             pi.utilizacao,
                             pi.tipoconstrucao,
                             pi.area) order by pi.projetoitem)
          from tribprojetoitem pi
         where pi.entidade = p.entidade
           and pi.exercicio = p.exercicio
           and pi.projeto = p.projeto) as itens,
       (select array_agg(row(p.entidade,
                             p.exercicio,
                             p.projeto,
                             tdp.exercicio,
                             tdp.guiarecolhimento,
                             tdp.subdivida,
                             tdp.parcela,
                             tdp.datavencimento,
                             (select sum(dpr.valor) from tribdebitoparcelareceita dpr where dpr.entidade = tdp.entidade and dpr.exercicio = tdp.exercicio and dpr.tipocadastro = tdp.tipocadastro and dpr.cadastrogeral = tdp.cadastrogeral and dpr.guiarecolhimento = tdp.guiarecolhimento and dpr.subdivida = tdp.subdivida and dpr.parcela = tdp.parcela),
                             gr.apelido,
                             tdp.situacaodebito,
                             td.parcelado,
                             td.reparcelado,
                             tdp.mesreferencia,
                             pd.tipoguiarecolhimento) order by tdp.exercicio, tdp.guiarecolhimento, tdp.subdivida, tdp.parcela)
          from tribprojetodebito pd
          join tribdebitoparcela tdp
            on tdp.entidade = pd.entidade
           and tdp.exercicio = pd.exerciciodebito
           and tdp.tipocadastro = pd.tipocadastro
           and tdp.cadastrogeral = pd.cadastrogeral
           and tdp.guiarecolhimento = pd.guiarecolhimento
           and tdp.subdivida = pd.subdivida
          join tribdebito td
            on td.entidade = tdp.entidade
           and td.exercicio = tdp.exercicio
           and td.tipocadastro = tdp.tipocadastro
           and td.cadastrogeral = tdp.cadastrogeral
           and td.guiarecolhimento = tdp.guiarecolhimento
           and td.subdivida = tdp.subdivida
          left join tribguiarecolhimento gr
            on gr.entidade = tdp.entidade
           and gr.exercicio = tdp.exercicio
           and gr.guiarecolhimento = tdp.guiarecolhimento
         where pd.entidade = p.entidade
           and pd.exercicioprojeto = p.exercicio
           and pd.projeto = p.projeto) as debitos,
       (select array_agg(row(dc.entidade,
                             dc.tipodocumento,
                             dc.documento,
                             dc.exercicio,
                             dc.dataemissao,
                             dc.exercicioprojeto,
                             dc.projeto,
                             dc.cancelado) order by dc.exercicio, dc.documento)
          from tribdocumento dc
         where dc.entidade = p.entidade
           and dc.exercicioprojeto = p.exercicio
           and dc.projeto = p.projeto) as documentos
  from tribprojeto p
  left join tribsituacaoprojeto sp
    on sp.situacaoprojeto = p.situacao
  left join pessoa pc
    on pc.pessoa = p.pessoa
  left join enderecopessoa ep
    on ep.pessoa = pc.pessoa
   and ep.sequencia = pc.sequenciaendereco
  left join logradouro lg
    on lg.idkey = ep.logradouro_idkey
  left join tipologradouro tl
    on tl.tipologradouro = lg.tipologradouro
  left join bairro b
    on b.idkey = ep.bairro_idkey
  left join cidade c
    on c.cidade = ep.cidade
  left join contatopessoa cp
    on cp.pessoa = pc.pessoa
   and cp.sequencia = pc.sequenciacontato
 where (p.entidade, p.exercicio, p.projeto) in
       (select p.entidade, p.exercicio, p.projeto
          from tribprojeto p
          left join tribdocumento doc
            on doc.entidade = p.entidade
           and doc.exercicioprojeto = p.exercicio
           and doc.projeto = p.projeto
        :filtro)
 order by p.entidade, p.exercicio, p.projeto
