-- Linhas da tabela temporária tribAtualizacaoParcelamento (o código põe antes deste SELECT o
-- INSERT INTO tribatualizacaoparcelamento (valor, idparcelamento, iddebitoparcelareceita,
-- tipoatualizacao, receita, guiarecolhimento, situacaolegal) e troca :dataInicial/:dataFinal
-- pelas datas entre aspas, no formato yyyy-MM-dd): para cada parcelamento não estornado feito no
-- período, a atualização monetária (juros J, multa M e correção C, códigos de
-- ClassificacaoTributo) de cada parcela/receita de origem (tribParcelamentoParcRecOrigem), com a
-- receita, a guia e a situação legal da parcela de origem. Só entram valores diferentes de zero.
SELECT x.valor,
       x.idparcelamento,
       x.iddebitoparcelareceita,
       x.tipoatualizacao,
       x.receita,
       x.guiarecolhimento,
       x.situacaolegal
  FROM (SELECT tdpr.valorjuros AS valor,
               tp.idparcelamento,
               tdpr.iddebitoparcelareceita,
               'J' AS tipoatualizacao,
               tdpr.receita,
               tdpr.guiarecolhimento,
               tdp.situacaolegal
          FROM tribparcelamento tp
          JOIN tribparcelamentoparcrecorigem tppro
            ON tppro.idparcelamento = tp.idparcelamento
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tppro.iddebitoparcelareceita
          JOIN tribdebitoparcela tdp
            ON tdp.entidade = tdpr.entidade
           AND tdp.exercicio = tdpr.exercicio
           AND tdp.tipocadastro = tdpr.tipocadastro
           AND tdp.cadastrogeral = tdpr.cadastrogeral
           AND tdp.guiarecolhimento = tdpr.guiarecolhimento
           AND tdp.subdivida = tdpr.subdivida
           AND tdp.parcela = tdpr.parcela
         WHERE tp.dataparcelamento BETWEEN TO_DATE(:dataInicial, 'YYYY-MM-DD') AND TO_DATE(:dataFinal, 'YYYY-MM-DD')
           AND COALESCE(tp.estornado, 'N') <> 'S'
           AND COALESCE(tdpr.valorjuros, 0) <> 0
        UNION ALL
        SELECT tdpr.valormulta,
               tp.idparcelamento,
               tdpr.iddebitoparcelareceita,
               'M',
               tdpr.receita,
               tdpr.guiarecolhimento,
               tdp.situacaolegal
          FROM tribparcelamento tp
          JOIN tribparcelamentoparcrecorigem tppro
            ON tppro.idparcelamento = tp.idparcelamento
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tppro.iddebitoparcelareceita
          JOIN tribdebitoparcela tdp
            ON tdp.entidade = tdpr.entidade
           AND tdp.exercicio = tdpr.exercicio
           AND tdp.tipocadastro = tdpr.tipocadastro
           AND tdp.cadastrogeral = tdpr.cadastrogeral
           AND tdp.guiarecolhimento = tdpr.guiarecolhimento
           AND tdp.subdivida = tdpr.subdivida
           AND tdp.parcela = tdpr.parcela
         WHERE tp.dataparcelamento BETWEEN TO_DATE(:dataInicial, 'YYYY-MM-DD') AND TO_DATE(:dataFinal, 'YYYY-MM-DD')
           AND COALESCE(tp.estornado, 'N') <> 'S'
           AND COALESCE(tdpr.valormulta, 0) <> 0
        UNION ALL
        SELECT tdpr.valorcorrecao,
               tp.idparcelamento,
               tdpr.iddebitoparcelareceita,
               'C',
               tdpr.receita,
               tdpr.guiarecolhimento,
               tdp.situacaolegal
          FROM tribparcelamento tp
          JOIN tribparcelamentoparcrecorigem tppro
            ON tppro.idparcelamento = tp.idparcelamento
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tppro.iddebitoparcelareceita
          JOIN tribdebitoparcela tdp
            ON tdp.entidade = tdpr.entidade
           AND tdp.exercicio = tdpr.exercicio
           AND tdp.tipocadastro = tdpr.tipocadastro
           AND tdp.cadastrogeral = tdpr.cadastrogeral
           AND tdp.guiarecolhimento = tdpr.guiarecolhimento
           AND tdp.subdivida = tdpr.subdivida
           AND tdp.parcela = tdpr.parcela
         WHERE tp.dataparcelamento BETWEEN TO_DATE(:dataInicial, 'YYYY-MM-DD') AND TO_DATE(:dataFinal, 'YYYY-MM-DD')
           AND COALESCE(tp.estornado, 'N') <> 'S'
           AND COALESCE(tdpr.valorcorrecao, 0) <> 0) x
