-- Fintel SGO integration, construction projects (Oracle): one row per projeto, with its data,
-- situation, constructor (the project person) and address, and JSON arrays in text with these
-- lower-case keys: itens (entidade, exercicioprojeto, projeto, tipocadastro, cadastrogeral,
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
       to_char(p.data, 'YYYY-MM-DD') as data,
       p.situacao as situacao,
       case when sp.aprova = 1 then 'S' else 'N' end as aprovado,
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
       (select json_arrayagg(json_object('entidade' value p.entidade,
                                         'exercicioprojeto' value p.exercicio,
                                         'projeto' value p.projeto,
                                         'tipocadastro' value p.tipocadastro,
                                         'cadastrogeral' value p.cadastrogeral,
                                         'tipoprojeto' value p.tipoprojeto,
                                         'data' value to_char(p.data, 'YYYY-MM-DD'),
                                         'projetoitem' value pi.projetoitem,
                                         'itemconstrucaocivil' value pi.itemconstrucaocivil,
                                         'utilizacao' value pi.utilizacao,
                                         'tipoconstrucao' value pi.tipoconstrucao,
                                         'area' value pi.area)
                             order by pi.projetoitem returning clob)
          from tribprojetoitem pi
         where pi.entidade = p.entidade
           and pi.exercicio = p.exercicio
           and pi.projeto = p.projeto) as itens,
       (select json_arrayagg(json_object('entidade' value p.entidade,
                                         'exercicioprojeto' value p.exercicio,
                                         'projeto' value p.projeto,
                                         'exercicio' value tdp.exercicio,
                                         'guiarecolhimento' value tdp.guiarecolhimento,
                                         'subdivida' value tdp.subdivida,
                                         'parcela' value tdp.parcela,
                                         'datavencimento' value to_char(tdp.datavencimento, 'YYYY-MM-DD'),
                                         'valor' value (select sum(dpr.valor) from tribdebitoparcelareceita dpr where dpr.entidade = tdp.entidade and dpr.exercicio = tdp.exercicio and dpr.tipocadastro = tdp.tipocadastro and dpr.cadastrogeral = tdp.cadastrogeral and dpr.guiarecolhimento = tdp.guiarecolhimento and dpr.subdivida = tdp.subdivida and dpr.parcela = tdp.parcela),
                                         'sigla' value gr.apelido,
                                         'situacaodebito' value tdp.situacaodebito,
                                         'parcelado' value td.parcelado,
                                         'reparcelado' value td.reparcelado,
                                         'mesreferencia' value tdp.mesreferencia,
                                         'tipo' value pd.tipoguiarecolhimento)
                             order by tdp.exercicio, tdp.guiarecolhimento, tdp.subdivida, tdp.parcela returning clob)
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
       (select json_arrayagg(json_object('entidade' value dc.entidade,
                                         'tipodocumento' value dc.tipodocumento,
                                         'documento' value dc.documento,
                                         'exercicio_documento' value dc.exercicio,
                                         'dataemissao_doc' value to_char(dc.dataemissao, 'YYYY-MM-DD'),
                                         'exercicioprojeto' value dc.exercicioprojeto,
                                         'projeto' value dc.projeto,
                                         'cancelado' value dc.cancelado)
                             order by dc.exercicio, dc.documento returning clob)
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
